package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;
import com.google.android.material.navigation.NavigationView;

/**
 * Esta clase de vinculación de vistas permite acceder de forma segura a los elementos
 * de la jerarquía de vistas definidos en el archivo XML 'activity_home.xml'.
 * <p>
 * Simplifica y hace más segura la interacción directa con las vistas del layout,
 * evitando errores de referencia y mejorando la legibilidad del código.
 */
public final class ActivityHomeBinding implements ViewBinding {
    /**
     * La vista raíz de la jerarquía del layout, devuelta por {@link #getRoot()}.
     */
    @NonNull
    private final DrawerLayout rootView;

    /**
     * El DrawerLayout principal, que es a la vez la vista raíz.
     */
    @NonNull
    public final DrawerLayout drawerLayout;

    /**
     * La vista del menú de navegación lateral.
     */
    @NonNull
    public final NavigationView navView;

    /**
     * Constructor de la clase.
     *
     * @param rootView La vista raíz de la jerarquía.
     * @param drawerLayout El objeto {@link DrawerLayout} principal.
     * @param navView El objeto {@link NavigationView} del menú lateral.
     */
    private ActivityHomeBinding(@NonNull DrawerLayout rootView,
        @NonNull DrawerLayout drawerLayout,
        @NonNull NavigationView navView) {
        // rootView and drawerLayout are always the same object, both taken from the one cast in
        // bind.
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.navView = navView;
    }

    /**
     * Devuelve la vista raíz de la jerarquía del layout.
     *
     * @return La vista raíz.
     */
    @Override
    public @NonNull DrawerLayout getRoot() {
        return rootView;
    }

    /**
     * Infla el layout de 'activity_home' y lo vincula a una instancia de esta clase.
     *
     * @param inflater El {@link LayoutInflater} para inflar la vista.
     * @return Una nueva instancia de {@link ActivityHomeBinding}.
     */
    public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_* attributes are not turned into LayoutParams.
        return inflate(inflater, null, false);
    }

    /**
     * Infla el layout de 'activity_home', lo adjunta a un {@link ViewGroup}
     * y lo vincula a una instancia de esta clase.
     *
     * @param inflater El {@link LayoutInflater} para inflar la vista.
     * @param parent El {@link ViewGroup} al que se adjuntará la vista inflada.
     * @param attachToParent Indica si la vista debe ser adjuntada como hijo del {@code parent}.
     * @return Una nueva instancia de {@link ActivityHomeBinding}.
     */
    public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated detached so that root is the DrawerLayout itself rather than
        // parent. A null parent with attachToParent true throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Vincula una vista existente con una instancia de esta clase.
     *
     * @param rootView La vista raíz que se va a vincular.
     * @return Una nueva instancia de {@link ActivityHomeBinding}.
     */
    public static ActivityHomeBinding bind(@NonNull View rootView) {
        // El {@code DrawerLayout} en sí mismo es la vista raíz.
        DrawerLayout rootViewAsDrawerLayout = (DrawerLayout) rootView;

        // Ahora, intentamos encontrar la {@code NavigationView}.
        int drawerLayoutId = R.id.nav_view;
        // findChildViewById looks only below the root, so the DrawerLayout root is obtained by the
        // cast above rather than by lookup. drawerLayoutId holds the ID of nav_view. Because the
        // cast runs first, a root that is not a DrawerLayout fails with ClassCastException before
        // nav_view is searched.
        NavigationView navView = ViewBindings.findChildViewById(rootView, drawerLayoutId);

        // Si la vista no se encuentra, se lanza una excepción con el nombre del ID.
        if (navView == null) {
            // nav_view is the only ID looked up, so it is always the one named. The name comes in
            // package:id/nav_view form.
            String missingId = rootView.getResources().getResourceName(drawerLayoutId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // ¡El {@code DrawerLayout} es tanto la vista raíz como el contenedor principal!
        return new ActivityHomeBinding(rootViewAsDrawerLayout, rootViewAsDrawerLayout, navView);
    }
}
