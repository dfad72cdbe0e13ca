package com.prironia.app.dtfix.Favoritos.UI;

/**
 * Forwards favourites to the host activity. The host is null when the favourites screen was never
 * opened in this process; the favourite is then only in the preferences and shows on the next
 * load of the list.
 */
public class ClassView implements InterfaceView {
    private final ControlViewMain view;

    public ClassView(ControlViewMain view) {
        this.view = view;
    }

    @Override
    public void Redirigir(String urlm, String urlp, String nomb, String urlt, String urlpu) {
        if (view != null) view.AgregarFavorito(urlm, urlp, nomb, urlt, urlpu);
    }
}
