/*
 * Shows the child device's apps of concern in a staggered grid with two sections, or an info
 * screen in their place. onCreateView builds the list and starts a load. onResume registers
 * dataObserver with the repository's device objects and onPause removes it. Each update either
 * shows loading, or hides it, shows any error as a toast, and then picks one outcome: a
 * not-activated info screen, the unregistered-device info screen, or the sections from
 * buildSections. Swipe-to-refresh and both exits from the info screen call loadChildDeviceInfo in
 * the same way.
 */
package app.concern.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.ParentDataRepository;
import app.screens.AnomalyFragment;
import app.dropdown.DropdownAdapter;
import app.dropdown.DropdownItem;

import com.tortenix.parent.data.model.AppOfConcernSmall;
import com.tortenix.parent.data.model.InfoScreen;
import com.tortenix.parent.data.model.ParentDynamicObject;
import com.tortenix.parentapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class AppsOfConcernFragment extends Fragment {
   private DropdownAdapter adapter;
   /**
    * Non-null only while an info screen is attached; removeInfoScreen sets it back to null.
    */
   private AnomalyFragment infoFragment;
   private ParentDataRepository.ValueObserver<ArrayList<ParentDynamicObject>> dataObserver = new ParentDataRepository.ValueObserver<ArrayList<ParentDynamicObject>>() {
      public void onChanged(ParentDataRepository.ObservableValue<ArrayList<ParentDynamicObject>> state) {
         // While loading, the list is hidden and any info screen is removed, so each reload starts
         // from the spinner.
         if(state.isLoading()) {
            AppsOfConcernFragment.this.showLoading();
         } else {
            AppsOfConcernFragment.this.hideLoading();
            // An error does not stop the value below from being drawn when the state also carries
            // one.
            if(state.getError() != null) {
               Toast.makeText(AppsOfConcernFragment.this.getActivity(), state.getError(), Toast.LENGTH_LONG).show();
            }

            if(state.getValue() != null) {
               InfoScreen screen = ParentDynamicObject.findFenteVelInfoScreen(state.getValue());
               // The not-activated screen takes priority over the unregistered check. A screen in
               // any other format falls through to the checks below.
               if(screen != null && "not_activated".equals(screen.getFormat())) {
                  AppsOfConcernFragment.this.showInfoScreen(screen);
               } else if(AnomalyFragment.isDeviceUnregistered()) {
                  AppsOfConcernFragment.this.showInfoScreen(null);
               } else {
                  ArrayList<AppOfConcernSmall> apps = ParentDynamicObject.findAppsOfConcernSmall(state.getValue());
                  // A null list leaves the adapter's current items on screen.
                  if(apps != null) {
                     AppsOfConcernFragment.this.adapter.setItems(AppsOfConcernFragment.this.buildSections(apps));
                  }

               }
            }
         }
      }
   };
   private SwipeRefreshLayout refreshLayout;
   private RecyclerView recyclerView;

   // groups apps into the red and yellow sections, each showing a placeholder when empty
   private ArrayList<DropdownItem> buildSections(ArrayList<AppOfConcernSmall> apps) {
      ArrayList sections = new ArrayList();
      SectionItem redSection = new SectionItem(this.getString(R.string.age_inappropriate), R.drawable.ic_section_alert);
      SectionItem yellowSection = new SectionItem(this.getString(R.string.be_aware_of), R.drawable.ic_section_warning);
      Iterator<AppOfConcernSmall> iterator = apps.iterator();

      // Example: apps Red A, Yellow B and Red C give a red section [A, C] and a yellow section
      // [B].
      while(iterator.hasNext()) {
         AppOfConcernSmall app = iterator.next();
         AppConcernItem item = new AppConcernItem(app);
         // Apps whose level is neither Red nor Yellow, null included, go into neither section.
         // Calling equals on the constant keeps a null level from throwing.
         if(AppOfConcernSmall.DangerLevel.Red.equals(app.level)) {
            redSection.children.add(item);
         } else if(AppOfConcernSmall.DangerLevel.Yellow.equals(app.level)) {
            yellowSection.children.add(item);
         }
      }

      if(redSection.children.isEmpty()) {
         redSection.children.add(new GoodJobItem());
      }

      if(yellowSection.children.isEmpty()) {
         yellowSection.children.add(new GoodJobItem());
      }

      // The result always holds exactly two sections, red before yellow, even when the input is
      // empty.
      Collections.addAll(sections, new SectionItem[]{redSection, yellowSection});
      return sections;
   }

   public static AppsOfConcernFragment newInstance() {
      AppsOfConcernFragment fragment = new AppsOfConcernFragment();
      // An empty arguments bundle; nothing in this class reads it.
      fragment.setArguments(new Bundle());
      return fragment;
   }

   private void showInfoScreen(InfoScreen screen) {
      // replace() below takes out whatever fragment the container already holds.
      this.infoFragment = AnomalyFragment.newInstance(screen);
      // Back and complete are handled the same way: drop the info screen and reload, which sends
      // the observer through loading again.
      this.infoFragment.setListener(new AnomalyFragment.AnomalyListener() {
         public void onBack() {
            AppsOfConcernFragment.this.removeInfoScreen();
            ParentDataRepository.getInstance().loadChildDeviceInfo();
         }

         public void onComplete() {
            AppsOfConcernFragment.this.removeInfoScreen();
            ParentDataRepository.getInstance().loadChildDeviceInfo();
         }
      });
      this.getChildFragmentManager().beginTransaction().replace(R.id.child_fragment_container, this.infoFragment).commit();
   }

   private void showLoading() {
      this.refreshLayout.setRefreshing(true);
      // GONE rather than INVISIBLE, so the list takes no space while loading.
      this.recyclerView.setVisibility(View.GONE);
      this.removeInfoScreen();
   }

   private void hideLoading() {
      this.refreshLayout.setRefreshing(false);
      this.recyclerView.setVisibility(View.VISIBLE);
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_recycler_loading, container, false);
      this.refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);
      this.recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
      // The column count comes from resources.
      this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(container.getResources().getInteger(R.integer.apps_of_concern_collumns), StaggeredGridLayoutManager.VERTICAL));
      // Change animations are off, so rows rebound after setItems do not cross-fade.
      SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
      itemAnimator.setSupportsChangeAnimations(false);
      this.recyclerView.setItemAnimator(itemAnimator);
      this.adapter = new DropdownAdapter();
      this.recyclerView.setAdapter(this.adapter);
      // Pull-to-refresh only starts a load; the observer's loading state then drives the spinner.
      this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         public void onRefresh() {
            ParentDataRepository.getInstance().loadChildDeviceInfo();
         }
      });
      // Starts the first load when the view is built; the observer is attached later, in onResume.
      ParentDataRepository.getInstance().loadChildDeviceInfo();
      return view;
   }

   /**
    * Unregisters the observer that onResume registers, so updates are handled only between the two
    * calls.
    */
   public void onPause() {
      super.onPause();
      ParentDataRepository.getInstance().getDeviceObjects().removeObserver(this.dataObserver);
   }

   public void onResume() {
      super.onResume();
      // One add here for each remove in onPause, so registrations do not pile up across resumes.
      ParentDataRepository.getInstance().getDeviceObjects().addObserver(this.dataObserver);
   }

   public void removeInfoScreen() {
      // The null check makes repeated calls, such as each showLoading, do nothing once the screen
      // is gone.
      if(this.infoFragment != null) {
         this.getChildFragmentManager().beginTransaction().remove(this.infoFragment).commit();
         // Clearing the listener keeps a detached info screen from calling back into this
         // fragment.
         this.infoFragment.setListener(null);
         this.infoFragment = null;
      }

   }
}
