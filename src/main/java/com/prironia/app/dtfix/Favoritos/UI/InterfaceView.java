package com.prironia.app.dtfix.Favoritos.UI;

/**
 * Hands a new favourite (main URL, avatar URL, channel name, thumbnail URL, title) on to the screen
 * that lists favourites.
 */
public interface InterfaceView {
    void Redirigir(String urlm, String urlp, String nomb, String urlt, String urlpu);
}
