/*
 * Draws a round color picker and edits one HSV color from touches: an outer ring sets hue, the
 * upper quarter of an inner ring sets value, its lower quarter sets saturation, and a center disc
 * shows the result. All three components live in the shared array m_HSV, which touches write and
 * onDraw reads; each edit calls invalidate and reports the new color to the listener. onDraw
 * recomputes the center, radii and cancel-button position into fields on every pass, and
 * onTouchEvent hit-tests against those fields, so touches rely on a prior draw. Optional OK
 * (center) and cancel (bottom-left) buttons end the choice through the same listener on ACTION_UP.
 */
package jp.co.renvilio.rcalendar3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

// 項目　　　：　共通
//
// モジュール：　HSVの取得を行います
//
public class HSVSelectView extends View {

    private				Paint					m_Paint;

    /**
     * Hue in degrees and saturation and value in 0..1, in the layout Color.colorToHSV and
     * Color.HSVToColor use; alpha is not kept, so every color built from it is opaque.
     */
    private				float[]					m_HSV;
    private				int[]					m_HSV_H_ShaderColor;
    private				Shader					m_HSV_H_Shader;
    private				int[]					m_HSV_V_ShaderColor;
    private				Shader					m_HSV_V_Shader;

    /**
     * Geometry written by onDraw and read by onTouchEvent; each is zero until the first draw.
     */
    private				int						m_iCenterX;
    private				int						m_iCenterY;
    private				int						m_iWidth;
    private				int						m_iHeight;
    private				int						m_iSize;
    private				int						m_iSizeHalf;
    private				int						m_iHSV_H_R;
    private				int						m_iHSV_H_W;
    private				int						m_iHSV_V_R;
    private				int						m_iHSV_V_W;
    private				int						m_iCENTER_R;

    /**
     * Set only in onDraw passes where m_blDrawCancel is true.
     */
    private				int						m_iCancel_R;
    private				int						m_iCancelX;
    private				int						m_iCancelY;

    private				boolean					m_blDrawOk;
    private				boolean					m_blDrawCancel;

    private				int						m_iOriginalColor;

    private OnColorChangedListener mListener;

    /**
     * Percentages of half the shorter view side; with half = 200 the hue ring has radius 178 and
     * width 44, so it spans 156..200 and stays inside the view.
     */
    private static final int PHSV_H_W = 22;		// HSVのH値の幅の長さ(%)
    private static final int PHSV_H_R = 89;		// HSVのH値の表示の中心部からの長さ(%)
    private static final int PCENTERCIRCLE = 25;	// 中心の球体の表示長さ(%)

    /**
     * With half = 200 this ring has radius 108 and width 44, spanning 86..130, so it never
     * overlaps the hue ring.
     */
    private static final int PHSV_V_W = 22;		// HSVのSV値の幅の長さ(%)
    private static final int PHSV_V_R = 54;		// HSVのSV値の表示の中心部からの長さ(%)

    private static final int PCANCELCIRCLE = 20;	// キャンセルの長さ(%)

    public HSVSelectView(Context p_context) {
        super(p_context);

        initHSVSelectView(p_context, null, 0);
	}

    public HSVSelectView(Context p_context, AttributeSet p_attrs) {
        super(p_context, p_attrs);

        // Like the first constructor, passes no listener and color 0, so a listener must be set
        // with setColorChangedListener and a start color with setColor.
        initHSVSelectView(p_context, null, 0);
	}

	private void initHSVSelectView(Context context, OnColorChangedListener listener, int color){

        mListener = listener;

        m_blDrawOk = false;
        m_blDrawCancel = false;

        m_iOriginalColor = color;

		{
            m_HSV = new float[3];

            // Color 0 from the constructors gives hue, saturation and value of 0.
            Color.colorToHSV(color, m_HSV);
		}

		// HSVのH値のグラデーションの設定
		{
            m_HSV_H_ShaderColor	= new int[] {
                    0xFFFF0000,
                    0xFFFF00FF,
                    0xFF0000FF,
                    0xFF00FFFF,
                    0xFF00FF00,
                    0xFFFFFF00,
                    0xFFFF0000
            };

            // SweepGradient runs clockwise on screen from the +x axis, so the stops are in reverse
            // hue order (red, magenta, blue, and so on). That keeps each hue at the angle the
            // hue pointer in onDraw uses, where y is negated.
            m_HSV_H_Shader = new SweepGradient(0,0,m_HSV_H_ShaderColor,null);
		}

		// HSVのV値のグラデーションの設定
        {
            // Nine evenly spread stops put one color every 45 degrees: black up to 225, grey at
            // 270 and white from 315, so the arc drawn from 225 to 315 (upper quarter, y down)
            // runs black on the left to white on the right.
            m_HSV_V_ShaderColor   = new int[] {
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK,
                    0xFF808080,
                    Color.WHITE,
                    Color.WHITE };

            m_HSV_V_Shader = new SweepGradient(0,0,m_HSV_V_ShaderColor,null);
        }

		// 線を描画系の設定
		{
            m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
	}

	@Override
    protected void onDraw(Canvas canvas) {
        float fwk;
        float fxwk;
        float fywk;
        int iwk;

        Log.v("@@@@@", "onDraw HSV " + m_HSV[0] + "," + m_HSV[1] + "," + m_HSV[2]);

        // Paired with the restore at the end of onDraw so no translate leaks into later drawing.
        canvas.save();

		{
            m_iWidth  = this.getWidth();
            m_iHeight = this.getHeight();

			////	全体のサイズ調整と中心位置・半径
            if (m_iWidth >= m_iHeight) {
                m_iSize = m_iHeight;
			} else {
                m_iSize = m_iWidth;
			}

            m_iSizeHalf = m_iSize / 2;
            m_iCenterX = m_iWidth / 2;
            m_iCenterY = m_iHeight / 2;
		}

		// HSVのH値の描画

		{
            m_iHSV_H_R = (m_iSizeHalf * PHSV_H_R) / 100;
            m_iHSV_H_W = (m_iSizeHalf * PHSV_H_W) / 100;

            m_Paint.setStyle(Paint.Style.STROKE);
            m_Paint.setStrokeWidth(m_iHSV_H_W);
            m_Paint.setShader(m_HSV_H_Shader);

            canvas.save();

            canvas.translate(m_iCenterX, m_iCenterY);

            // The stroke is centered on the radius, so the ring reaches half the width inside and
            // outside it.
            canvas.drawOval(new RectF(-m_iHSV_H_R, -m_iHSV_H_R, m_iHSV_H_R,m_iHSV_H_R), m_Paint);

            canvas.restore();
		}

		// HSVのSV値と彩度の表示

		{
            m_iHSV_V_R = (m_iSizeHalf * PHSV_V_R) / 100;
            m_iHSV_V_W = (m_iSizeHalf * PHSV_V_W) / 100;

            m_Paint.setStrokeWidth(m_iHSV_V_W);
            m_Paint.setShader(m_HSV_V_Shader);

            canvas.save();

            canvas.translate(m_iCenterX, m_iCenterY);

            canvas.drawArc(new RectF(-m_iHSV_V_R, -m_iHSV_V_R, m_iHSV_V_R,m_iHSV_V_R), 225, 90, false, m_Paint);

            canvas.restore();

            int iwkr;
            int iwkg;
            int iwkb;
            int iwkrh;
            int iwkgh;
            int iwkbh;
            float[] f = new float[3];

            f[0] = m_HSV[0];
            f[1] = 1.0F;
            f[2] = 1.0F;

            // The hue at full saturation and value is the far end of the saturation arc.
            iwkr = Color.red(Color.HSVToColor(f));
            iwkg = Color.green(Color.HSVToColor(f));
            iwkb = Color.blue(Color.HSVToColor(f));

            // 白との中間色
            iwkrh = iwkr + (255 - iwkr) / 2;
            iwkgh = iwkg + (255 - iwkg) / 2;
            iwkbh = iwkb + (255 - iwkb) / 2;

            int[]	HSV_S_ShaderColor;

            // Stops at 0 and 45 are white, 90 is the pale tint and 135 onward is the pure hue, so
            // the arc drawn from 45 to 135 (lower quarter) runs white on the right to the full hue
            // on the left.
            HSV_S_ShaderColor   = new int[] {
                    Color.WHITE,
                    Color.WHITE,
                    Color.rgb(iwkrh,iwkgh,iwkbh),
			    Color.rgb(iwkr,iwkg,iwkb),
                    Color.rgb(iwkr,iwkg,iwkb),
			    Color.rgb(iwkr,iwkg,iwkb),
                    Color.rgb(iwkr,iwkg,iwkb),
			    Color.rgb(iwkr,iwkg,iwkb),
			    Color.rgb(iwkr,iwkg,iwkb) };

            // Rebuilt on every draw because its colors depend on the current hue.
            Shader	HSV_S_Shader = new SweepGradient(0,0,HSV_S_ShaderColor,null);

            m_Paint.setShader(HSV_S_Shader);

            canvas.save();
            canvas.translate(m_iCenterX, m_iCenterY);
            canvas.drawArc(new RectF(-m_iHSV_V_R, -m_iHSV_V_R, m_iHSV_V_R,m_iHSV_V_R), 45, 90, false, m_Paint);
            canvas.restore();
		}

		// ポインタの表示

		{
            m_Paint.setShader(null);
            m_Paint.setStrokeWidth(1);

			// H値のポインタの表示
			{
                // The pointer angle is the hue itself, measured counter-clockwise; y is subtracted
                // below because screen y grows downward.
                fxwk = m_iHSV_H_R * (float)Math.cos(Math.toRadians(m_HSV[0]));
                fywk = m_iHSV_H_R * (float)Math.sin(Math.toRadians(m_HSV[0]));

                // 彩度・明度を最大にした色相の色
                iwk = Color.HSVToColor(new float[] { m_HSV[0], 1.0F, 1.0F });
                m_Paint.setColor(iwk);
                canvas.drawLine(m_iCenterX, m_iCenterY, m_iCenterX + fxwk, m_iCenterY - fywk, m_Paint);
                m_Paint.setColor(Color.BLACK);
                // Radius is a quarter of the ring width, e.g. 44 / 2 / 2 = 11.
                canvas.drawCircle(m_iCenterX + fxwk, m_iCenterY - fywk, m_iHSV_H_W / 2 / 2, m_Paint);
			}

			// SV値のポインタの表示
			{
                // Maps value 0 to 135 degrees (upper left, black end) and 1 to 45 degrees (upper
                // right, white end), matching the gradient drawn above.
                fwk = 135.0F - 90.0F * m_HSV[2];

                fxwk = m_iHSV_V_R * (float)Math.cos(Math.toRadians(fwk));
                fywk = m_iHSV_V_R * (float)Math.sin(Math.toRadians(fwk));

                iwk = Color.WHITE;
                m_Paint.setColor(iwk);
                canvas.drawLine(m_iCenterX, m_iCenterY, m_iCenterX + fxwk, m_iCenterY - fywk, m_Paint);
                m_Paint.setColor(Color.BLACK);
                canvas.drawCircle(m_iCenterX + fxwk, m_iCenterY - fywk, m_iHSV_V_W / 2 / 2, m_Paint);
			}

			// Ｓ値のポインタの表示
			{
                // Maps saturation 0 to 315 degrees (lower right, white end) and 1 to 225 degrees
                // (lower left, full hue).
                fwk = 315.0F - 90.0F * m_HSV[1];

                fxwk = m_iHSV_V_R * (float)Math.cos(Math.toRadians(fwk));
                fywk = m_iHSV_V_R * (float)Math.sin(Math.toRadians(fwk));

                iwk = Color.WHITE;
                m_Paint.setColor(iwk);
                canvas.drawLine(m_iCenterX, m_iCenterY, m_iCenterX + fxwk, m_iCenterY - fywk, m_Paint);
                m_Paint.setColor(Color.BLACK);
                canvas.drawCircle(m_iCenterX + fxwk, m_iCenterY - fywk, m_iHSV_V_W / 2 / 2, m_Paint);
			}
		}

        // 中心に色表示

		{
            m_iCENTER_R = (m_iSizeHalf * PCENTERCIRCLE) / 100;

            m_Paint.setStyle(Paint.Style.STROKE);
            m_Paint.setShader(null);
            m_Paint.setColor(Color.BLACK);
            // A black outline one pixel outside the filled disc drawn next.
            canvas.drawCircle(m_iCenterX, m_iCenterY, (m_iCENTER_R + 1), m_Paint);

            m_Paint.setStyle(Paint.Style.FILL);
            m_Paint.setShader(null);
            iwk = Color.HSVToColor(m_HSV);
            m_Paint.setColor(iwk);
            canvas.drawCircle(m_iCenterX, m_iCenterY, m_iCENTER_R, m_Paint);

            // The FILL style set above carries into the OK marker and the cancel circle; onDraw
            // sets STROKE again at the start of the next pass.
            if(m_blDrawOk){
                m_Paint.setStrokeWidth(1);
                m_Paint.setStyle(Paint.Style.FILL);
                m_Paint.setColor(Color.WHITE);
                canvas.drawCircle(m_iCenterX, m_iCenterY, m_iCENTER_R * 0.3F, m_Paint);
                m_Paint.setColor(Color.rgb(0x80,0x80,0x80));
                canvas.drawCircle(m_iCenterX, m_iCenterY, m_iCENTER_R * 0.3F - 1.5F, m_Paint);
            }
		}

        // キャンセルボタンの表示
        {
            if(m_blDrawCancel){
                // The value is used as a diameter: with half = 200 and height 400 the circle has
                // radius 20 at (20, 380), touching the left edge and the bottom of the centered
                // square.
                m_iCancel_R = (m_iSizeHalf * PCANCELCIRCLE) / 100;
                m_iCancelX = m_iCancel_R / 2;
                m_iCancelY = m_iCenterY + m_iSizeHalf - m_iCancel_R / 2;

                m_Paint.setColor(Color.RED);
                canvas.drawCircle(m_iCancelX,m_iCancelY,m_iCancel_R / 2,m_Paint);

                m_Paint.setColor(Color.BLACK);
                // Integer division gives a line width of 5 for a diameter of 40, with a floor of 1
                // pixel.
                fwk = m_iCancel_R / 8;
                if(fwk < 1){
                    fwk = 1;
                }
                m_Paint.setStrokeWidth(fwk);

                // At 45 degrees cosine and sine are equal, so fxwk serves for both axes and the
                // two lines form an X inside the circle.
                fxwk = (m_iCancel_R / 2) * (float)Math.cos(Math.toRadians(45));
                fywk = (m_iCancel_R / 2) * (float)Math.sin(Math.toRadians(45));

                canvas.drawLine(m_iCancelX + fxwk,m_iCancelY + fxwk,m_iCancelX - fxwk,m_iCancelY - fxwk,m_Paint);
                canvas.drawLine(m_iCancelX + fxwk,m_iCancelY - fxwk,m_iCancelX - fxwk,m_iCancelY + fxwk,m_Paint);
            }
        }

        canvas.restore();
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Chooses the spec with the smaller size for both axes, so the view is measured square.
        // A side with no limit (UNSPECIFIED) never counts as the smaller.
        int iWidth = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int iHeight = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
        if (iWidth <= iHeight){
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        int iwk;

        // Relative to the center saved by the last onDraw.
        final float x = event.getX() - m_iCenterX;
        final float y = event.getY() - m_iCenterY;
        float fR = (float) Math.sqrt((x * x) + (y * y));

        // Converts the screen angle (y down) to a counter-clockwise angle in the range above 0 up
        // to 360, the same sense the hue pointer uses; a touch straight above the center gives 90.
        float angle = (float) Math.atan2(y,x);
        angle = (float) (angle / (2.0 * Math.PI));
        if (angle < 0.000f) {
            angle = 1.000f + angle;
        }
        angle = angle * 360;
        angle = 360 - angle;
        if (angle < 0) {
            angle += 360;
        } else if (angle > 360) {
            angle -= 360;
        }

        // H値の変更
		{
            // Hits when the distance lies within half the stroke width of the ring radius; any
            // action, including moves, updates the hue.
            iwk = m_iHSV_H_W / 2;
            if (fR >= (m_iHSV_H_R - iwk) && fR <= (m_iHSV_H_R + iwk)) {
                m_HSV[0] = angle;
                invalidate();
                callColorChangedListener();
                return true;
            }
		}

        // SV値の変更
		{
            iwk = m_iHSV_V_W / 2;
            // A touch on this ring but left or right of both arcs changes nothing, yet still
            // notifies the listener and consumes the event.
            if(fR >= (m_iHSV_V_R - iwk) && fR <= (m_iHSV_V_R + iwk)){

                if(angle >= 45.0F && angle <= 135.0F){

                    Log.v("@@@@@", "angle v " + angle);

                    // Truncates to whole degrees, so value moves in steps of 1/90; a touch
                    // straight up gives (90 - 45) / 90 = 0.5.
                    angle = (int) (angle - 45);

                    angle *= 1.0F / 90.0F;
                    m_HSV[2] = 1.0F - angle;
                    invalidate();

				} else if(angle >= 225.0F && angle <= 315.0F){

                    // A touch at the bottom (270) gives saturation 1 - 45 / 90 = 0.5.
                    angle = (int) (angle - 225);

                    angle *= 1.0F / 90.0F;
                    m_HSV[1] = 1.0F - angle;

                    invalidate();

				}

                callColorChangedListener();
                return true;
            } else {    // OkやNoボタンが押されたか判断
                // OK and cancel respond only when the finger lifts, not on down or move.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    // Reached only on ACTION_UP for touches off both rings. mListener is not
                    // null-checked here, unlike in callColorChangedListener.
                    if(m_blDrawOk && fR <= m_iCENTER_R){
                        mListener.colorChanged(true, Color.HSVToColor(m_HSV));
                        return true;
                    }
                    if(m_blDrawCancel){
                        iwk = m_iCancel_R / 2;
                        // Tests the square bounding the cancel circle; a hit reports false with
                        // the color stored at construction.
                        if(event.getX() >= (m_iCancelX - iwk) && event.getX() <= (m_iCancelX + iwk)
                         && event.getY() >= (m_iCancelY - iwk) && event.getY() <= (m_iCancelY + iwk)){
                            mListener.colorChanged(false, m_iOriginalColor);
                            return true;
                        }
                    }
                }
            }
		}

        // Always consumes the event so the view keeps getting moves and the lift of the same
        // gesture.
        return true;
	}

    private void callColorChangedListener(){

        if (mListener != null) {
            // Reports true with the opaque color rebuilt from m_HSV.
            mListener.colorChanged(true, Color.HSVToColor(m_HSV));
        }
    }

    public void setColorChangedListener(OnColorChangedListener p_Listener){
        mListener = p_Listener;
    }

    public void setColor(int color) {
        // Replaces all three components, then redraws and notifies like a touch edit.
        Color.colorToHSV(color, m_HSV);
        invalidate();
        if (mListener != null) {
            mListener.colorChanged(true, Color.HSVToColor(m_HSV));
        }
    }

    public int getColor(){
        return Color.HSVToColor(m_HSV);
    }

    public void enableCancel(boolean blFlag)  {
        // Takes effect in the next onDraw, which also sets the cancel geometry; nothing here calls
        // invalidate.
        m_blDrawCancel = blFlag;
    }

    public boolean isCancel(){
        return m_blDrawCancel;
    }

    public void enableOk(boolean blFlag){
        // Shown and hit-tested from the next draw on; no invalidate here.
        m_blDrawOk = blFlag;
    }

    public boolean isOk(){
        return m_blDrawOk;
    }
}
