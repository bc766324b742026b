/*
 * Builds a dialog fragment showing a two-column grid of recommended apps. onCreateDialog inflates
 * dialog_recommended_apps and fills a list of RecommendedItem entries. Each entry's click listener
 * passes a package-and-referrer string to RecommendedUtils.showGooglePlayLink. The list goes to a
 * RecommendedAdapter, and the view is wrapped in an AlertDialog styled by AboutDialog. The OK card
 * dismisses the fragment, and onDestroy detaches the adapter from the grid.
 */
package net.selvovex.screenpranks.recommendedapps;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.selvovex.screenpranks.R;

public class RecommendedAppsDialog extends AppCompatDialogFragment {

  private RecyclerView recyclerView;
  private RecommendedAdapter adapter;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // This activity context is captured by every click listener below, so each listener opens its
    // link from the activity that created the dialog.
    final Context context = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AboutDialog);
    View viewInflated = LayoutInflater.from(context).inflate(R.layout.dialog_recommended_apps, null, false);

    recyclerView = viewInflated.findViewById(R.id.recyclerView);
    List<RecommendedItem> dataList = new ArrayList<>();

    dataList.add(new RecommendedItem(0, "Music Gourmet", "Great music!", R.drawable.skillz, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Any Throwable from opening the link is swallowed, so a failed launch has no visible
        // effect instead of crashing the app.
        try{
          RecommendedUtils.showGooglePlayLink(context, "com.hammerdrill.music&referrer=ekransakalari");
        }catch (Throwable t){

        }
      }
    }));
    dataList.add(new RecommendedItem(1, "Whistle to Find Phone 2", "Whistle!", R.drawable.ic_audiorec, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try{
          RecommendedUtils.showGooglePlayLink(context, "com.hammerdrill.islik2&referrer=ekransakalari");
        }catch (Throwable t){
        }
      }
    }));
    dataList.add(new RecommendedItem(2, "Flying Man Sabri", "Fly Sabri!", R.drawable.ic_appointments_planner, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try{
          RecommendedUtils.showGooglePlayLink(context, "com.hammerdrill.ucanadamsabri&referrer=ekransakalari");
        }catch (Throwable t){
        }
      }
    }));

   try{
     // The entry with ID 3 is added only when the default language code is "ro", so the grid holds
     // four or five items; the surrounding catch keeps a locale lookup failure from aborting
     // dialog creation.
     if (Locale.getDefault().getLanguage().equals("ro")){
       dataList.add(new RecommendedItem(3, "Flying Man Sabri", "Uçuyor loo!", R.drawable.ic_crontzi, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
           try{
             RecommendedUtils.showGooglePlayLink(context, "com.hammerdrill.ucanadamsabri&referrer=ekransakalari");
           }catch (Throwable t){
           }
         }
       }));
     }
   }catch (Throwable t){

   }


    dataList.add(new RecommendedItem(4, "Photo Editor", "Eye-catching photos!", R.drawable.ic_map_choordinates, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try{
          RecommendedUtils.showGooglePlayLink(context, "com.hammerdrill.fotografduzenleyici&referrer=ekransakalari");
        }catch (Throwable t){

        }
      }
    }));

    adapter = new RecommendedAdapter(context, dataList);
    recyclerView.setAdapter(adapter);
    // Two columns with vertical scrolling, so items are laid out left to right, row by row, in
    // list order.
    int columns = 2;
    recyclerView.setLayoutManager(new GridLayoutManager(context, columns, GridLayoutManager.VERTICAL, false));
    recyclerView.addItemDecoration(new RecommendedItemDecoration(context));



    builder.setView(viewInflated);
    viewInflated.findViewById(R.id.card_view_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    return builder.create();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    adapter=null;
    // Clearing the view's adapter drops the view's reference to the adapter and to the item
    // listeners that hold the activity context.
    recyclerView.setAdapter(null);
    recyclerView=null;
  }

  public static AppCompatDialogFragment createDialog(Context context) {
    return new RecommendedAppsDialog();
  }
}
