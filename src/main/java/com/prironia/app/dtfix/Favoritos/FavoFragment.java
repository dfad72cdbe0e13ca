/*
 * Shows the user's saved video entries in a RecyclerView, and rebuilds the list from
 * SharedPreferences each time the view is created. onCreateView inflates the layout and stores the
 * activity and views in static fields that the static helpers read. It also saves the screen
 * height for the adapter, then creates, attaches and clears the adapter before loading. Entries
 * are read from "ValoresUser" slots up to the count stored as "nu". Conexion passes one entry's
 * five values to a ClassView built on the current activity.
 */
package com.prironia.app.dtfix.Favoritos;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prironia.app.dtfix.App.AppActivity;
import com.prironia.app.dtfix.Favoritos.RecyclerView.Adapterpreview;
import com.prironia.app.dtfix.Favoritos.RecyclerView.Modelpreview;
import com.prironia.app.dtfix.Favoritos.UI.ClassView;
import com.prironia.app.dtfix.Favoritos.UI.ControlViewMain;
import com.prironia.app.dtfix.Favoritos.UI.InterfaceView;
import com.prironia.app.dtfix.R;

import java.util.ArrayList;
import java.util.List;

public class FavoFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    public static Activity mainAct;
    public static RecyclerView rv_preview;
    public List<Modelpreview> md_preview;
    public static LinearLayoutManager llm;
    public static Adapterpreview adapter;
    public static LinearLayout diseñomain;
    public static int scrnHeight;
    private int mPage;
    public static int cont_up;
    public static RelativeLayout VistaMain;
    static InterfaceView interfaceView;


    public static FavoFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        FavoFragment fragment = new FavoFragment();
        fragment.setArguments(args);
        return fragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle that newInstance sets; a FavoFragment created without it
        // has no arguments to read here.
        mPage = getArguments().getInt(ARG_PAGE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorito, container, false);
        mainAct = getActivity();

        diseñomain = view.findViewById(R.id.BaseMain);
        VistaMain = view.findViewById(R.id.VistaMain);
        rv_preview = view.findViewById(R.id.rv_preview);

        DisplayMetrics metrics = new DisplayMetrics();
        mainAct.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Saved as "screen" in "PREFERENCE" so that Adapterpreview can size each thumbnail to
        // about a third of this height.
        scrnHeight = metrics.heightPixels;
        SharedPreferences sharedPreferences = mainAct.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("screen", scrnHeight).apply();
        // Order matters: initializeData creates the adapter, initializeAdapter attaches it, and
        // ClearHistory empties it, so each step needs the one before it.
        initializeData();
        initializeAdapter();
        ClearHistory();
        interfaceView = new ClassView((ControlViewMain) mainAct);
        // "nu" holds the number of saved slots; when it is missing it reads as 0 and the loop
        // below is skipped.
        int value = getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("nu", 0);
        if (value > 0) {
            String urlMain[] = new String[5];
            // Slots are numbered from 1, and each one holds five strings under keys built as slot
            // + "url" + field, so slot 2 uses "2url0" through "2url4".
            for (int v = 1; v <= value; v++) {
                for (int n = 0; n < 5; n++) {
                    urlMain[n] = getActivity().getSharedPreferences("ValoresUser", Context.MODE_PRIVATE).getString(v + "url" + n, null);
                }
                // A slot with no first value is skipped. Because adapter.add inserts at index 0,
                // the highest slot number ends up at the top of the list.
                if (urlMain[0] != null) {
                    VistaMain.setVisibility(View.GONE);
                    adapter.add(urlMain[0], urlMain[1], urlMain[2], urlMain[3], urlMain[4]);
                }
            }

        }
        return view;
    }



    /**
     * Builds a fresh adapter over an empty list bound to mainAct, so mainAct must already be set;
     * initializeAdapter then replaces the layout manager set here.
     */
    public static void initializeData() {

        rv_preview.setLayoutManager(llm);
        adapter = new Adapterpreview((AppActivity) mainAct, new ArrayList<Modelpreview>());
    }

    public static void initializeAdapter() {
        rv_preview.setLayoutManager(new LinearLayoutManager(mainAct));
        rv_preview.setAdapter(adapter);
    }

    /**
     * Builds a new ClassView on the current mainAct for each call, so it works with whichever
     * activity last created the view.
     */
    public static void Conexion(String urlm, String urlp, String nomb, String urlt, String urlpu) {

        interfaceView = new ClassView((ControlViewMain) mainAct);
        interfaceView.Redirigir(urlm, urlp, nomb, urlt, urlpu);
        publicidad();
    }

    public static void publicidad() {
    }


    /**
     * Empties the adapter and shows VistaMain, the view for an empty list; onCreateView hides it
     * again as soon as it adds a saved entry.
     */
    public static void ClearHistory(){

        adapter.clear();
        VistaMain.setVisibility(View.VISIBLE);
    }

}
