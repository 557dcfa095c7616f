/*
 * Shows a parent guide's title. A tap passes the guide's url to the shared ParentDataRepository as
 * its search term.
 */
package app.review;

import android.view.View;
import android.widget.TextView;

import com.tortenix.parentapp.R;

import app.core.ParentDataRepository;
import app.dropdown.DropdownHolder;

public class ParentGuideViewHolder extends DropdownHolder<ParentGuideItem>
{
    TextView titleView;

    public ParentGuideViewHolder(View itemView)
    {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.parent_guide_title);
        // The listener is set once per holder. It calls getItem() when tapped rather than
        // capturing a url here.
        itemView.setOnClickListener(v -> openGuide(v));
    }

    private void openGuide(View view)
    {
        String url = getItem().url;
        // A tap does not open a page from here; it only hands the url to the repository.
        ParentDataRepository.getInstance().setSearchTerm(url);
    }

    @Override
    public void bind(ParentGuideItem dataModel)
    {
        this.titleView.setText(dataModel.title);
    }
}
