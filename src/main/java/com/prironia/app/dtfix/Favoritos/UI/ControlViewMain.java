package com.prironia.app.dtfix.Favoritos.UI;

/** Implemented by the activity that hosts the favourites list. */
public interface ControlViewMain {
    void AgregarFavorito(String urlm, String urlp, String nomb, String urlt, String urlpu);
}
