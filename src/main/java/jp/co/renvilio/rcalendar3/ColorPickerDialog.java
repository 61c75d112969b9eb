/*
 * Plain dialog that hosts an HSV picker with OK and cancel enabled, sized as a square. The
 * constructor keeps the caller's listener and initial color and picks the square's side. onCreate
 * builds the picker and wraps the listener so that every report also closes the dialog.
 */
package jp.co.renvilio.rcalendar3;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

public class ColorPickerDialog extends Dialog {

    private OnColorChangedListener mListener;
    private int mInitialColor;
    
    int m_iSize;
    
    public ColorPickerDialog(Context context,
    		OnColorChangedListener listener,
                            int initialColor,
                            int iWidth,
                            int iHeight ) {
        super(context);
        mListener = listener;
        mInitialColor = initialColor;
        // The side is the smaller dimension, e.g. 480 wide and 800 high gives 480.
        if(iWidth<=iHeight)
        	m_iSize = iWidth;
        else
        	m_iSize = iHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnColorChangedListener l = new OnColorChangedListener() {
            @Override
            public void colorChanged(boolean ok, int color) {
                mListener.colorChanged(ok, color);
                dismiss();
            }
        };
        HSVSelectView view = new HSVSelectView(getContext());
        view.setColor(mInitialColor);
        view.setColorChangedListener(l);
        view.enableOk(true);
        view.enableCancel(true);
        setContentView(view, new ViewGroup.LayoutParams(m_iSize, m_iSize));
    }
}
