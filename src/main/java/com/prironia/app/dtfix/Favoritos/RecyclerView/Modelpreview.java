/*
 * Holds one favorites row: either five strings for a saved video entry, or, through the boolean
 * constructor, an ad marker whose strings stay null.
 */
package com.prironia.app.dtfix.Favoritos.RecyclerView;

public class Modelpreview {
    public String urlmain,urlperfil,nombredecuenta,uIV,urlpub;
    public boolean isAd;

    public Modelpreview(String urlmain, String urlperfil, String nombredecuenta, String uIV,String urlpub) {
        this.urlmain = urlmain;
        this.urlperfil = urlperfil;
        this.nombredecuenta = nombredecuenta;
        this.uIV = uIV;
        this.urlpub = urlpub;
        this.isAd = false;
    }

    public Modelpreview(boolean isAd) {
        this.isAd = isAd;
    }
}
