package com.ixderia.whatsnewcarousel;

import java.io.Serializable;

/**
 * One walkthrough page: resource ids of its title and description strings and of its picture.
 */
public class WhatsNewItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public final int title;
    public final int description;
    public final int image;

    public WhatsNewItem(int title, int description, int image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }
}
