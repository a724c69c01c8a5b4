/*
 * Defines a game screen: activate and deactivate hooks, per-frame update and render, and key
 * input.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public interface Panel
{
    void activate();
    
    void deactivate();
    
    void render(final Graphics graphics);
    
    void update();
    
    void handleKey(final int keyCode, final int gameAction);
}
