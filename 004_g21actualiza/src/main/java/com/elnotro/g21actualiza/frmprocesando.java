package com.elnotro.g21actualiza;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Ventana 'Procesando' que muestra en jLabel2 el avance de la actualización.
 *
 */
public class frmprocesando extends JFrame {

    /**
     * A package-private field, so other classes in this package can change the text shown.
     */
    JLabel jLabel2 = new JLabel("Procesando...", JLabel.CENTER);

    public frmprocesando() {
        super("Procesando");
        add(jLabel2);
        setSize(400, 120);
    }

}
