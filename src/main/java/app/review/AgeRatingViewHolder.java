/*
 * Binds an AgeRatingItem to its views. The danger level picks the icon, the label text and which
 * sentence template the age is formatted into. The rating text and label visibility are set the
 * same way for every level.
 */
package app.review;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortenix.parent.data.model.AppOfConcernSmall;
import com.tortenix.parentapp.R;

import app.dropdown.DropdownHolder;

public class AgeRatingViewHolder extends DropdownHolder<AgeRatingItem>
{
    TextView ratingText;
    TextView labelText;
    TextView sectionText;
    ImageView icon;

    public AgeRatingViewHolder(View itemView) {
        super(itemView);
        this.ratingText = (TextView) itemView.findViewById(R.id.application_age_rating);
        this.labelText = (TextView) itemView.findViewById(R.id.age_rating_label);
        this.sectionText = (TextView) itemView.findViewById(R.id.application_age_section_text);
        this.icon = (ImageView) itemView.findViewById(R.id.application_age_rating_icon);
    }

    @Override
    public void bind(AgeRatingItem dataModel)
    {
        // Yellow and Red use the tortenix_age_rating label, while Black uses the plain age_rating
        // label. Any other level, including null, matches no branch, so the icon, label and
        // section text keep whatever they showed before.
        if (AppOfConcernSmall.DangerLevel.Yellow.equals(dataModel.dangerLevel)) {
            this.icon.setImageResource(R.drawable.ic_section_warning);
            this.labelText.setText(ratingText.getContext().getString(R.string.tortenix_age_rating));
            // The age is passed as a format argument. With age 12, the string is formatted with 12
            // in place of its placeholder.
            this.sectionText.setText(ratingText.getContext().getString(R.string.parents_should_know_if_a_child_under_x_has_this_app, dataModel.age));
        }
        else if (AppOfConcernSmall.DangerLevel.Red.equals(dataModel.dangerLevel)) {
            this.icon.setImageResource(R.drawable.ic_section_alert);
            this.labelText.setText(ratingText.getContext().getString(R.string.tortenix_age_rating));
            this.sectionText.setText(ratingText.getContext().getString(R.string.no_one_under_age_x_should_have_this_app, dataModel.age));
        }
        else if (AppOfConcernSmall.DangerLevel.Black.equals(dataModel.dangerLevel)) {
            this.sectionText.setText(ratingText.getContext().getString(R.string.no_one_under_age_x_should_have_this_app, dataModel.age));
            this.icon.setImageResource(R.drawable.ic_section_black);
            this.labelText.setText(ratingText.getContext().getString(R.string.age_rating));
        }

        // Set for every level, including one that matched no branch above.
        this.ratingText.setText(ratingText.getContext().getString(R.string.x_plus, dataModel.age));
        // Visibility is set in both directions so that a holder bound earlier with the opposite
        // flag is reset.
        if (dataModel.labelVisible)
            this.labelText.setVisibility(View.VISIBLE);
        else
            this.labelText.setVisibility(View.GONE);
    }
}
