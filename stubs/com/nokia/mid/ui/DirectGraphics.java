package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: drawing with an image
 * manipulation. DirectUtils gives the working one.
 */
public interface DirectGraphics {

    /** Draws the image at x, y; manipulation 8192 mirrors it left to right. */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
