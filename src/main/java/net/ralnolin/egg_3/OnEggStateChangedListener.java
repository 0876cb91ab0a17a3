package net.ralnolin.egg_3;

/**
 * The screen that shows the eggs: told when an egg's counter changes and when a wrong gesture
 * should show the hint.
 */
public interface OnEggStateChangedListener
{
    void onEggStateChanged(Egg egg);

    void onIncorrectGesture();
}
