/*
 * Shows one risk as a titled SeekBar used only for display. The score sets the progress and
 * highRisk swaps in red or yellow bar and thumb drawables.
 */
package app.review;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortenix.parentapp.R;

import app.dropdown.DropdownHolder;

public class RiskViewHolder extends DropdownHolder<RiskItem>
{
    private final TextView titleView;
    private final SeekBar scoreBar;

    public RiskViewHolder(View itemView)
    {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.risk_title);
        this.scoreBar = (SeekBar) itemView.findViewById(R.id.risk_score);

        // Swallow touches so the score bar is read-only.
        this.scoreBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void bind(RiskItem dataModel)
    {
        titleView.setText(dataModel.title);
        // The score is used as the progress directly, so it is measured against the SeekBar's max
        // from the layout.
        this.scoreBar.setProgress(dataModel.score);
        // Both branches replace both drawables, so a reused holder never keeps the other colour.
        if (dataModel.highRisk) {
            this.scoreBar.setProgressDrawable(scoreBar.getResources().getDrawable(R.drawable.progress_red));
            this.scoreBar.setThumb(scoreBar.getResources().getDrawable(R.drawable.progress_thumb_red));
        }
        else {
            this.scoreBar.setProgressDrawable(scoreBar.getResources().getDrawable(R.drawable.progress_yellow));
            this.scoreBar.setThumb(scoreBar.getResources().getDrawable(R.drawable.progress_thumb_yellow));
        }
    }
}
