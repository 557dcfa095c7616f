/*
 * Shows one app's review as a list. While resumed, it observes the repository's app-of-concern
 * state, shows a loading view during loads, and otherwise turns the loaded AppOfConcernLarge into
 * item models for a DropdownAdapter. buildItems fixes the order: the app header first, then either
 * an outdated notice or the age ratings, risk sections and developer notice, then the text
 * sections and guide links. buildRatings filters each risk list.
 */
package app.review;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.ParentDataRepository;
import com.tortenix.parent.data.model.AppOfConcernLarge;
import com.tortenix.parent.data.model.AppOfConcernSmall;
import com.tortenix.parentapp.R;

import java.util.ArrayList;

import app.dropdown.DropdownAdapter;
import app.dropdown.DropdownItem;

public class ReviewFragment extends Fragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private View loadingView;
    private DropdownAdapter adapter;

    /**
     * A loading state shows the spinner and stops there. Otherwise content is shown, any error is
     * toasted, and the list is replaced only when a value exists, so an error without a value
     * keeps the previous items on screen.
     */
    private ParentDataRepository.ValueObserver<AppOfConcernLarge> dataListener = new ParentDataRepository.ValueObserver<AppOfConcernLarge>() {
        @Override
        public void onChanged(ParentDataRepository.ObservableValue<AppOfConcernLarge> value) {
            if (value.isLoading()) {
                showLoading();
                return;
            }

            showContent();

            String error = value.getError();
            if (error != null) {
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            }

            if (value.getValue() != null) {
                adapter.setItems(buildItems(value.getValue()));
            }
        }
    };

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        swipeRefresh.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
    }

    public static ReviewFragment newInstance()
    {
        ReviewFragment fragment = new ReviewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The order of additions here is the on-screen order.
     */
    private ArrayList<DropdownItem> buildItems(AppOfConcernLarge dataModel)
    {
        ArrayList<DropdownItem> items = new ArrayList<>();
        items.add(new AppItem(dataModel));
        // An outdated review replaces the age ratings, risk sections and developer notice, but the
        // text sections and guide links below still follow.
        if (dataModel.outdated) {
            items.add(new OutdatedItem());
        }
        else {
            // With both ratings at 0, a single Black item shows the store age rating. With yellow
            // 9 and red 13, a Yellow item with its label is added, then a Red item whose label is
            // hidden because yellow is nonzero.
            if (dataModel.redAgeRating == 0 && dataModel.yellowAgeRating == 0)
                items.add(new AgeRatingItem(AppOfConcernSmall.DangerLevel.Black, dataModel.storeAgeRating, true));
            else {
                if (dataModel.yellowAgeRating != 0)
                    items.add(new AgeRatingItem(AppOfConcernSmall.DangerLevel.Yellow, dataModel.yellowAgeRating, true));
                if (dataModel.redAgeRating != 0)
                    items.add(new AgeRatingItem(AppOfConcernSmall.DangerLevel.Red, dataModel.redAgeRating, dataModel.yellowAgeRating == 0));
            }

            {
                // Red risks are built before yellow ones. A section whose ratings all score 0 has
                // no children and is left out.
                DropdownItem item = buildRatings(true, dataModel.redRatings);
                if (!item.children.isEmpty())
                    items.add(item);
            }
            {
                DropdownItem item = buildRatings(false, dataModel.yellowRatings);
                if (!item.children.isEmpty())
                    items.add(item);
            }
            items.add(new DeveloperNoticeItem(dataModel.developer));
        }

        if (!TextUtils.isEmpty(dataModel.summary))
            items.add(new DescriptionItem(getString(R.string.summary), dataModel.summary));
        if (!TextUtils.isEmpty(dataModel.bottomLine))
            items.add(new DescriptionItem(getString(R.string.bottom_line), dataModel.bottomLine));
        if (!TextUtils.isEmpty(dataModel.talkingToChildren))
            items.add(new DescriptionItem(getString(R.string.talking_to_children), dataModel.talkingToChildren));
        if (!TextUtils.isEmpty(dataModel.moreInfo))
            items.add(new DescriptionItem(getString(R.string.more_info), dataModel.moreInfo));
        if (!TextUtils.isEmpty(dataModel.appStoreDescription))
            items.add(new DescriptionItem(getString(R.string.app_store_description), dataModel.appStoreDescription));

        // parentGuides must be non-null here. Each guide becomes a child row under one
        // related-links section.
        if (!dataModel.parentGuides.isEmpty()) {
            DescriptionItem relatedLinks = new DescriptionItem(getString(R.string.related_links), getString(R.string.see_our_parent_guides));
            for (AppOfConcernLarge.ParentGuide guide: dataModel.parentGuides)
                relatedLinks.children.add(new ParentGuideItem(guide.title, guide.url));
            items.add(relatedLinks);
        }
        // Appended after every other item, with a single space as both title and text.
        items.add(new DescriptionItem(" ", " "));
        return items;
    }

    private DropdownItem buildRatings(boolean redRatings, ArrayList<AppOfConcernLarge.Rating> ratings)
    {
        RisksSectionItem section = new RisksSectionItem();
        for (AppOfConcernLarge.Rating rating: ratings)
        {
            // Ratings scoring 0 are skipped, so they never show an empty bar.
            if (rating.score == 0)
                continue;
            RiskItem item = new RiskItem(rating.title, rating.score, redRatings);
            section.children.add(item);
        }
        return section;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recycler_loading, parent, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        this.swipeRefresh =  (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // The swipe layout is kept only as a container to show or hide. Pull-to-refresh is turned
        // off.
        this.swipeRefresh.setEnabled(false);
        this.loadingView = view.findViewById(R.id.loading);

        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Turns off the cross-fade that RecyclerView plays when an item changes.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        this.adapter = new DropdownAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The observer is attached only between onResume and onPause, so onChanged runs only after
        // the views above exist.
        ParentDataRepository.getInstance().getAppOfConcernState().removeObserver(this.dataListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ParentDataRepository.getInstance().getAppOfConcernState().addObserver(this.dataListener);
    }
}
