/*
 * Draws its own string, from the chars attribute or the setters and kept apart from TextView's
 * text, split into rows at each '\n' and wherever the next character would pass the content width,
 * with an optional row limit and a trailing "..." on the last kept row. onMeasure calls
 * initTextHeight, which rebuilds lineChars with each row's text and position and returns the
 * content height, and onDraw paints those rows with its own TextPaint. Paddings, line height and
 * font offsets are read once in init, so later changes to them are not seen.
 */
package com.veldania.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.veldania.caomengrong.R;

import java.util.Vector;

/**
 * 此控件用于显示包含换行处理后的文字
 * @note 暂未处理字间距的处理
 */
public class CharTextView extends TextView {

	private boolean	needElipsis = false;
	/**
	 * Row limit; -1, the attribute default, means no limit, and 0 makes onDraw paint nothing.
	 */
	private int		ellipLines;
	private String	textToShow;
	private int		charsColor;
	private boolean	needVerticalCenter;
	private int		charsStyle;
	/**
	 * Content height from the latest onMeasure, without the bottomRel - topRel extra; onDraw uses
	 * it to drop rows and to center them.
	 */
	private int		height;
	private int		bottomPadding;
	private int		leftPadding;
	private int		rightPadding;
	private int		topPadding;
	private int		lineHeight;
	private TextPaint mTextPaint;
	public CharTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CharTextView);
        needElipsis = a.getBoolean(R.styleable.CharTextView_needEllipsis, false);
        ellipLines = a.getInteger(R.styleable.CharTextView_ellipLines, -1);
        textToShow = a.getString(R.styleable.CharTextView_chars);
        charsColor = a.getColor(R.styleable.CharTextView_charsColor, 0xFFFFFFFF);
        needVerticalCenter = a.getBoolean(R.styleable.CharTextView_needVerticalCenter, false);
        charsStyle = a.getInt(R.styleable.CharTextView_charsStyle, 0);

        a.recycle();
        init();
	}
	
	public CharTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CharTextView);
        needElipsis = a.getBoolean(R.styleable.CharTextView_needEllipsis, false);
        ellipLines = a.getInteger(R.styleable.CharTextView_ellipLines, -1);
        textToShow = a.getString(R.styleable.CharTextView_chars);
        charsColor = a.getColor(R.styleable.CharTextView_charsColor, 0xFFFFFFFF);
        needVerticalCenter = a.getBoolean(R.styleable.CharTextView_needVerticalCenter, false);
        charsStyle = a.getInt(R.styleable.CharTextView_charsStyle, 0);
        a.recycle();
        init();
	}
	
    public void init() {
    	Resources res = getResources();
    	// 内边距的值
    	leftPadding = getPaddingLeft();
    	rightPadding = getPaddingRight();
    	topPadding = getPaddingTop();
    	bottomPadding = getPaddingBottom();
    	// getLineHeight就是行间距
    	lineHeight = getLineHeight();
    	// gettextsize就是文本的字体大小
    	float tsize = getTextSize();
    	mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	    mTextPaint.density = res.getDisplayMetrics().density;
	    mTextPaint.setTextSize(tsize);
	    mTextPaint.setColor(charsColor);
	    // Style bits the chosen typeface lacks are imitated, bold by fake bold and italic by a
	    // -0.25 skew; for charsStyle 3 (bold italic) on a typeface reporting 1, need is 2, so only
	    // the skew is set.
	    if (charsStyle > 0) {
	        Typeface tf = Typeface.defaultFromStyle(charsStyle);
	        int typefaceStyle = tf != null ? tf.getStyle() : 0;
	        int need = charsStyle & ~typefaceStyle;
	        mTextPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
	        mTextPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
	    } else {
	        		mTextPaint.setFakeBoldText(false);
	        		mTextPaint.setTextSkewX(0);
	    }
        Paint.FontMetrics fm=mTextPaint.getFontMetrics();
	    // topRel is the font's extra room above the ascent and bottomRel its depth below the
	    // baseline; onDraw lifts each row by topRel and onMeasure adds bottomRel - topRel to the
	    // height.
	    topRel=(int)Math.ceil(fm.ascent-fm.top);
	    bottomRel = (int)Math.ceil(fm.bottom);
        int fFontHeight=(int)Math.ceil(fm.descent-fm.ascent);
        Log.v("FAN", lineHeight+"=/"+fFontHeight);
        // Keeps rows from overlapping: with a line height of 20 and a font height of 23, rows are
        // 23 apart.
        lineHeight = lineHeight > fFontHeight ? lineHeight : fFontHeight;
        
        lineChars = new Vector<LineChars>();
    }
    
    public void setCharsColor(int charColor) {
    	charsColor = charColor;
    	mTextPaint.setColor(charsColor);
    	requestLayout(); //调用onMeasure函数
    	invalidate();   //调用onDraw函数
    }
    
    public void setChars(String chars) {
    	textToShow = chars;
    	requestLayout(); //调用onMeasure函数
    	invalidate();   //调用onDraw函数
    }
    
    public void setChars(int charsId) {
    	textToShow = getResources().getString(charsId);
    	requestLayout(); //调用onMeasure函数
    	invalidate();   //调用onDraw函数
    }
    
    public void setMLines(int lines) {
    	ellipLines = lines;
    	requestLayout(); //调用onMeasure函数
    	invalidate();   //调用onDraw函数
    }
    
    public void setNeedElipsis(boolean need) {
    	needElipsis = need;
    	requestLayout(); //调用onMeasure函数
    	invalidate();   //调用onDraw函数
    }
    /** 定义类,用来储存分行后的文字,以及文字的位置 */
	public class LineChars {
		String	text;
		float	x;
		float	y;

		public LineChars(String t, float x, float y) {
			this.text = t;
			this.x = x;
			this.y = y;
		}
	}
	// 数据
	private static final String ELLIPSIS = "...";
	private Vector<LineChars> lineChars;
	private int		elipsLen;
	private int		topRel;
	private int		bottomRel;
	/** 绘制文字 */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		// Rows to consider are all of them, or ellipLines when that is smaller; with 5 rows and
		// ellipLines 3 this is 3.
		int size = lineChars.size();
		int ellipsize = size;
		if (ellipLines == -1) {
			ellipsize = size;
		} else if (ellipLines > size) {
			ellipsize = size;
		} else {
			ellipsize = ellipLines; // need ellipsed
		}
		int count = 0;
		// count keeps rows up to, not including, the first one whose y passes height -
		// bottomPadding + topPadding, so rows beyond the measured height are not drawn; the first
		// row counts whenever there is one.
		for (int i = 0; i < ellipsize; i++) {
			count++;
			if (i + 1 < ellipsize) {
				LineChars line = lineChars.elementAt(i + 1);
				if (line.y > (height - bottomPadding) + topPadding) {
					break;
				}
			}
		}
		int start = 0;
		// Centering shifts every row by half the unused height: height 200, paddings 10 and 10 and
		// two rows of 30 give start (200 - 80) / 2 = 60.
		if (needVerticalCenter) {
			int lineHeightFull = topPadding + bottomPadding + count
					* lineHeight;
			start = (height - lineHeightFull) / 2;
		}
		for (int i = 0; i < count; i++) {
			LineChars line = lineChars.elementAt(i);
			// The y stored for row n is topPadding + n * lineHeight with n counted from 1, and
			// topRel is taken off it before it is used as the baseline.
			canvas.drawText(line.text, line.x, line.y-topRel+start, mTextPaint);
		}
    }
    
    /** 计算控件的高度 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 500;
        if (widthMode == MeasureSpec.EXACTLY
        		|| widthMode == MeasureSpec.AT_MOST) {
        	width = widthSize;
        } 
		height = initTextHeight(width - rightPadding - leftPadding);
        if (heightMode == MeasureSpec.EXACTLY) {
        	// With an exact height the font adjustment added below is taken off first, so the
        	// measured height equals heightSize.
        	height = heightSize - (bottomRel-topRel);
		} else {
			// A row limit sets the height to min(ellipLines, rows) rows plus paddings.
			if (ellipLines != -1) {
				int ellipsize = ellipLines;
				if (ellipLines < lineChars.size()) {
					ellipsize = ellipLines;
				} else {
					ellipsize = lineChars.size();
				}
				height = topPadding + bottomPadding + lineHeight * ellipsize;
			}
        }
		setMeasuredDimension(width, height+bottomRel-topRel);
    }
    
	private int initTextHeight(int width) {
		// elipsLen is the width of "..." with each glyph width rounded up, the same rounding
		// applied per character below.
		float elipWidths[] = new float[ELLIPSIS.length()];
		mTextPaint.getTextWidths(ELLIPSIS, elipWidths);
		elipsLen = getStrLen(elipWidths);
		int line = 0;
		int w = 0;
		int istart = 0;
		lineChars.clear();
		// Each '\n' closes a row, empty if nothing precedes it; other characters add their
		// rounded-up width. With width 100 and characters 30 wide, a, b and c fill 90 and d brings
		// 120, so "abc" becomes a row and d starts the next. A trailing '\n' adds no empty row
		// after it.
		for (int i = 0; textToShow != null && i < textToShow.length(); i++) {
			char ch = textToShow.charAt(i);
			if (ch == '\n') {
				String text = "";
				if (istart < i) {
					text = textToShow.substring(istart, i);
				}
				line = line + 1;
				LineChars lineChar = new LineChars(text, leftPadding, lineHeight
						* line + topPadding);
				lineChars.add(lineChar);
				w = 0;
				istart = i+1;
			} else {
				float widths[] = new float[1];
				String str = String.valueOf(ch);
				mTextPaint.getTextWidths(str, widths);
				w += (int) Math.ceil(widths[0]);
				if (w > width && istart < i) {
					line = line + 1;
					String tempStr = textToShow.substring(istart, i);
					LineChars lineChar = new LineChars(tempStr, leftPadding,
							lineHeight * line + topPadding);
					lineChars.add(lineChar);
					istart = i;
					// Re-reads the overflowing character so it becomes the first character of the
					// next row. A row's first character stays on it even when wider than width.
					i--;
					w = 0;
				} else if( i == textToShow.length()-1){
					line = line + 1;
					String lastStr = textToShow.substring(istart);
					LineChars lineChar = new LineChars(lastStr, leftPadding,
							lineHeight * line + topPadding);
					lineChars.add(lineChar);
				}
			}
		}
		// ellipLines of -1 means no line limit
		if (needElipsis && ellipLines > 0 && ellipLines < lineChars.size()) {
			// Trims the last kept row from the end until what remains plus "..." fits width: with
			// "..." 18 wide and five 20-wide characters in a 100 row, "abcd" (80) fits 82 and
			// becomes "abcd...". If no prefix fits, the whole row gets "..." appended.
			LineChars chars = lineChars.elementAt(ellipLines-1);
			String tempElip = chars.text;
			if (!TextUtils.isEmpty(tempElip)) {
				int index = tempElip.length();
				for (int j = tempElip.length(); j > 0; j--) {
					String t = tempElip.substring(0, j);
					float elpWidths[] = new float[t.length()];
					mTextPaint.getTextWidths(t, elpWidths);
					int tempLen = getStrLen(elpWidths);
					if (tempLen <= width - elipsLen) {
						index = j;
						break;
					}
				}
				chars.text = chars.text.substring(0, index) + ELLIPSIS;
			}
		}
		// The height counts every row, including those beyond ellipLines; onMeasure applies the
		// limit itself.
		return topPadding + bottomPadding + lineHeight * line;
	}
	
	public int getStrLen(float elpWidths[]) {
		int len = 0;
		if (elpWidths != null) {
			for (int i = 0; i < elpWidths.length; i++) {		
				len += (int) Math.ceil(elpWidths[i]);
			}
		}
		return len;		
	}
}
