/*
 * Callback interface that takes a colour int with a boolean flag.
 */
package jp.co.renvilio.rcalendar3;

public interface OnColorChangedListener
{
    void colorChanged( boolean blBack, int color );
}
