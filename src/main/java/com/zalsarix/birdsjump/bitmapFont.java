/*
 * Draws text from one font atlas bitmap. setBitmap must come before addFont, which cuts each glyph
 * into its own bitmap keyed by character code and records its size. textLength and drawText scale
 * each glyph by size times canvas width over 320, so setCanvasDimensions must be called first.
 */
package com.zalsarix.birdsjump;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class bitmapFont {
	
	int mCanvasWidth,mCanvasHeight; // letters are scaled relative to a 320 pixel wide canvas
	
	/**
	 * Indexed by character code, so only characters 0 to 254 fit, and characters never added have
	 * width 0.
	 */
	int[] fontX=new int[255];
	int[] fontY=new int[255];
	int[] fontWidth=new int[255];
	int[] fontHeight=new int[255];
	
	Bitmap mFontImage,mLetterImage[]=new Bitmap[255];
	Rect rect1=new Rect(),rect2 = new Rect();
	
	public void setBitmap(Bitmap mFont) {		
		mFontImage=mFont;
	}
		
	public void setCanvasDimensions(int cWidth,int cHeight) {
		mCanvasWidth=cWidth;
		mCanvasHeight=cHeight;		
	}
		
	public void addFont(String sLetter,String sLetterHex,int Unicode,int x,int y,int width,int height,int y_offset,int y_advance) {
		// Only the first character of sLetter is used as the key.
		int letter=sLetter.toCharArray()[0];
		fontX[letter]=x;	
		fontY[letter]=y;
		fontWidth[letter]=width;
		fontHeight[letter]=height;
		mLetterImage[letter]=Bitmap.createBitmap(mFontImage, x, y, width, height);
	}	
	
	public int textLength(String text,float size) {
		char chars[]=text.toCharArray();
		// For example, size 2 on a 480-wide canvas gives a scale of 3, so a 10-pixel glyph counts
		// as 30.
		float textsize=size*(mCanvasWidth/320.0f);
		
		float width=0;
		for (int i=0;i<chars.length;i++) {
			width+=fontWidth[chars[i]]*textsize;			
		}
		
		return (int) width;
	}
	
	
	public void drawText(Canvas c, String text,float xx,float yy,float size, int align,Paint myPaint) {
		char chars[]=text.toCharArray();
		
		float textsize=size*(mCanvasWidth/320.0f);
				
		// Filtering is on only while the glyphs are scaled, then switched off again on the
		// caller's paint.
		myPaint.setFilterBitmap(true);
		float textwidth=0;
		int textheight=0;
		
		for (int i=0;i<chars.length;i++) {
			textwidth+=fontWidth[chars[i]]*textsize;			
			if (fontHeight[chars[i]]*textsize>textheight) textheight=(int) (fontHeight[chars[i]]*textsize);
		}
		
		// Raises the text by two thirds of its tallest scaled glyph, e.g. 30 pixels tall moves it
		// up 20.
		yy=yy-textheight/1.5f;		
		// 0 left-aligns, 1 centers, and any other value right-aligns.
		if (align==0); // left
		else if (align==1) xx=xx-(textwidth/2); // center
		else xx=xx-textwidth; // right
						
		for (int i=0;i<chars.length;i++) {			
			// Skips the newline and draws the next char on the same line.
			if (chars[i]=='\n') continue; // no lines here 	
			rect2.set((int) xx, (int) yy, (int) (xx+(fontWidth[chars[i]])*textsize) , (int) (yy+(fontHeight[chars[i]])*textsize));
						
			c.drawBitmap(mLetterImage[chars[i]],null,rect2 , myPaint); // make correct scale to be used with canvas dimensions
			xx=xx+(fontWidth[chars[i]])*textsize;				
		}			
				
		myPaint.setFilterBitmap(false);
	}
		
	
}
