/*
 * Shows a color picker as a dialog fragment: newInstance stores the current and initial colors in
 * the arguments, onCreate reads them back, and onCreateDialog builds the view with an HSV picker
 * plus OK, cancel and default buttons. The picker reports changes to colorChanged, which keeps the
 * latest one in colorSelect. OK passes that value to the listener set by setOnColorChangedListener
 * and closes the dialog. sizeDialog fits the window to the layout's measured size once both a
 * listener and a dialog exist.
 */
package jp.co.renvilio.rcalendar3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ColorDialog extends DialogFragment implements OnColorChangedListener{

    /**
     * Argument keys shared by newInstance and onCreate; the two must match.
     */
    private static final String INITIAL_COLOR_KEY = "initial_color";
    private static final String SELECTED_COLOR_KEY = "selected_color";
    private LinearLayout layout;
    private HSVSelectView colorHSV;
    
    // 初期色
    private int colorDefault;
    // 現在の色
    private int selectedColorValue;
    // 新しく選択した色
    private int colorSelect;
    private OnColorChangedListener colorChangedListener;
    
    /**
     * The colors travel in the fragment arguments rather than in fields, so they are available
     * again when the framework recreates the fragment.
     */
    static public ColorDialog newInstance(final int selectedColorValue, final int initialColorValue) {
        final Bundle args = new Bundle();
        args.putInt(SELECTED_COLOR_KEY, selectedColorValue);
        args.putInt(INITIAL_COLOR_KEY, initialColorValue);
        final ColorDialog dialog = new ColorDialog();
        dialog.setArguments(args);
        return dialog;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        selectedColorValue = args.getInt(SELECTED_COLOR_KEY);
        colorDefault = args.getInt(INITIAL_COLOR_KEY);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.dialog_colors, null);
        layout = view.findViewById(R.id.color_layout);
        
        // 色選択
        colorHSV = view.findViewById(R.id.color_hsv);
        // 色をセット
        colorHSV.setColor(colorSelect = (selectedColorValue & 0x00ffffff));
        colorHSV.setColorChangedListener(this);

        // OKボタン
        final Button btnOK = view.findViewById(R.id.color_btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorChangedListener != null) {
                    // Sends the last color the picker reported, or the starting color if it
                    // reported none.
                    colorChangedListener.colorChanged(true, colorSelect);
                }
                dismiss();
            }
        });

        // キャンセルボタン
        final Button btn = view.findViewById(R.id.color_btn_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // デフォルトボタン
        final Button btnDefault = view.findViewById(R.id.color_btn_default);
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves the picker; the OK result changes only when colorChanged is called.
                colorHSV.setColor(colorDefault);
            }
        });

        // デフォルト色表示
        ImageView img = view.findViewById(R.id.imageView2); 
        ColorUtils.setColorViewValue(img, colorDefault);

        // Also called from onStart, which runs once the dialog exists.
        sizeDialog();
		return (new AlertDialog.Builder(getActivity()) )
		.setView( view )	// setContentViewはonCleate()の外では使えない
		.create();
	}
    
	
    @Override
    public void onStart() {
        super.onStart();
        sizeDialog();
    }
    
    /** サイズ変更 */
    private void sizeDialog() {
        // Without a listener the window keeps its default size.
        if (colorChangedListener == null) {
            return;
        }

        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        final Resources res = layout.getContext().getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();
        // AT_MOST caps the measured size at the screen's pixel dimensions.
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        final int width = layout.getMeasuredWidth();
        final int height = layout.getMeasuredHeight();

        final int extraPadding = res.getDimensionPixelSize(R.dimen.color_grid_extra_padding);
        // E.g. a 600 by 800 measure with 16 pixels of padding sets the window to 616 by 816.
        dialog.getWindow().setLayout(width + extraPadding, height + extraPadding);
    }

	@Override
	public void colorChanged(boolean ok, int color) {
		colorSelect = color;
	}

}
