package com.sun.kvem.midp;

import javax.swing.JTextField;

/** A field holding an application ID: hexadecimal bytes separated by dots. */
class AIDTextField extends JTextField {

    AIDTextField(String aid) {
        super(aid, 20);
    }
}
