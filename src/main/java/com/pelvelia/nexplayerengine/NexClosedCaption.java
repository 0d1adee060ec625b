/*
 * Holds one caption sample in one of two shapes: a styled text payload (raw bytes, encoding, text
 * and background color, italic, underline, opaque and enable flags, rows and indent), or a
 * character grid of 16 rows by 32 columns with one attribute word per cell for
 * TEXT_TYPE_ATSCMH_CC. The per-cell getters read flat arrays at row*32+col, accept rows 0 to 14,
 * and map ROLLED_OUT_ROW to row 15. Attributes are decoded by bit masks. The timing getters
 * compare the wall clock, reduced modulo 0xffffffff, with 32-bit times stored at construction.
 */
package com.pelvelia.nexplayerengine;

import android.graphics.Color;
import android.util.Log;

import com.cytetor.CQ;
import com.cytetor.CR;
import com.cytetor.CS;

public class NexClosedCaption {
	/**
	 * Attribute word layout: bits 0-2 are the charset, bit 3 is large, bits 4-7 the foreground
	 * index, bits 8-11 the background index, then italic, underline, flash and draw-background in
	 * bits 12-15. For example, 0x8235 gives charset 5, foreground 3, background 2 and
	 * draw-background set. The attribute arrays are short, so bit 15 sign-extends, but each mask
	 * keeps only its own bits.
	 */
	private static final int CHARATTR_CHARSET_MASK = 0x07;
	private static final int CHARATTR_LARGE = 0x08;
	private static final int CHARATTR_FG_MASK = 0xf0;
	private static final int CHARATTR_BG_MASK = 0xf00;
	private static final int CHARATTR_ITALIC = 0x1000;
	private static final int CHARATTR_UNDERLINE = 0x2000;
	private static final int CHARATTR_FLASH = 0x4000;
	private static final int CHARATTR_DRAW_BG = 0x8000;
	

    private static final int CHARSET_UNICODE_UCS2 = 0;	

	public static final int TEXT_TYPE_UNKNOWN = 0;
	public static final int TEXT_TYPE_GENERAL = 1;	
	
   public static final int TEXT_TYPE_ATSCMH_CC = 17;   
   public static final int TEXT_TYPE_ATSCMH_BAR = 18;
   public static final int TEXT_TYPE_ATSCMH_AFD = 19;   

   public static final int TEXT_TYPE_NTSC_CC_CH1 = 20;
   public static final int TEXT_TYPE_NTSC_CC_CH2 = 21;

	//caption color
	private final int White = 0;
	private final int Green = 1;
	private final int Blue = 2;	
	private final int Cyan = 3;	
	private final int Red = 4;
	private final int Yellow = 5;
	private final int Magenta = 6;	
	private final int Black = 7;
	private final int Transparent = 8;
	
	public static final int ENCODING_TYPE_UNKNOWN = -1;
	public static final int ENCODING_TYPE_ISO8859_1 = 0;
	public static final int ENCODING_TYPE_UTF16 = 1;
	public static final int ENCODING_TYPE_UTF16_BE = 2;
	public static final int ENCODING_TYPE_UTF8 = 3;

	public static final int ENCODING_TYPE_ASCII = 16;
	public static final int ENCODING_TYPE_UNICODE = 32;

	/**
	 * Passing this as the row makes the per-cell getters read grid row 15, the sixteenth row.
	 */
	public static final int ROLLED_OUT_ROW = -1;
	
	private int mTextType = TEXT_TYPE_UNKNOWN;
	
	private int mIsItalic = 0;
	private int mIsUnderline = 0;
	private int mCaptionColor = 0;
	private int mBgColor = 0;
	private int mIsOpaque = 0;
	private int mIsEnable = 0;	
	private byte[] mTextData = null;
	private int mRows = 0;
	private int mIndent = 0;
	private int mEncodingType = ENCODING_TYPE_ISO8859_1;	
	
	private short[] m_attr;
	private short[] m_charcode;
	private CR m_captionMode;
	private int m_rollUpBaseRow;
	private int m_rollUpNumRows;
	private int m_rollUpAnimationStartTime;
	/**
	 * Indexed by channel 0 to 3, so any other channel index throws ArrayIndexOutOfBoundsException.
	 */
	private int[] m_UpdateTime = new int[4]; 

	private NexClosedCaption(int TextType , int EncodingType, int IsItalic, int IsUnderline, int CaptionColor, int BgColor, int IsOpaque, int IsEnable, int Rows, int Indent, byte [] data)
	{
		// Null data is only logged and is still stored, so getTextData then returns null.
		if(data == null)
			Log.d("NexClosedCaption","ID3TagText text is null!!");

		// Unrecognized type or encoding codes are normalized to the UNKNOWN constants instead of
		// being rejected.
		mTextType = getTextType(TextType);		
		mEncodingType = getEncodingType(EncodingType);
		
		// Maps palette codes to Android ARGB ints, and any unlisted code gives white text.
		switch( CaptionColor )
		{
			case White:
			{
				mCaptionColor = Color.WHITE;
			}
			break;
			case Green:
			{
				mCaptionColor = Color.GREEN;
			}
			break;
			case Blue:
			{
				mCaptionColor = Color.BLUE;
			}
			break;			
			case Cyan:
			{
				mCaptionColor = Color.CYAN;
			}
			break;
			case Red:
			{
				mCaptionColor = Color.RED;
			}
			break;
			case Yellow:
			{
				mCaptionColor = Color.YELLOW;
			}
			break;
			case Magenta:
			{
				mCaptionColor = Color.MAGENTA;
			}
			break;			
			case Black:
			{
				mCaptionColor = Color.BLACK;
			}
			break;
			case Transparent:
			{
				mCaptionColor = Color.TRANSPARENT;
			}
			break;
			default:
			{
				mCaptionColor = Color.WHITE;
			}
			break;
			
		}

		// The background falls back to black, not white, for Black and for every unlisted code.
		switch( BgColor )
		{
			case White:
			{
				mBgColor = Color.WHITE;
			}
			break;
			case Green:
			{
				mBgColor = Color.GREEN;
			}
			break;
			case Blue:
			{
				mBgColor = Color.BLUE;
			}
			break;			
			case Cyan:
			{
				mBgColor = Color.CYAN;
			}
			break;
			case Red:
			{
				mBgColor = Color.RED;
			}
			break;
			case Yellow:
			{
				mBgColor = Color.YELLOW;
			}
			break;
			case Magenta:
			{
				mBgColor = Color.MAGENTA;
			}
			break;	
			case Transparent:
			{
				mBgColor = Color.TRANSPARENT;
			}
			break;
			case Black:
			default:
			{
				mBgColor = Color.BLACK;
			}
		}
		
		mIsItalic = IsItalic;
		mIsUnderline = IsUnderline;
		
		mIsOpaque = IsOpaque;
		mIsEnable = IsEnable;	
		mRows = Rows;
		mIndent = Indent;
		mTextData = data;		
	}

	/**
	 * Style fields stay 0 here, and a color of 0 equals Color.TRANSPARENT.
	 */
	private NexClosedCaption(int TextType , int EncodingType, byte [] data)
	{
		if(data == null)
			Log.d("NexClosedCaption","NexClosedCaption text is null!!");

		mTextType = getTextType(TextType);		
		mEncodingType = getEncodingType(EncodingType);

		mTextData = data;		
	}
	
	/**
	 * Arrays are kept by reference and need at least 512 entries, because the rolled-out row reads
	 * indices 480 to 511. The type is forced to ATSCMH_CC, and the encoding keeps its ISO8859_1
	 * default.
	 */
	private NexClosedCaption(short[] attr, short[] charcode, int captionMode, int rollUpBaseRow, int rollUpNumRows, int rollUpAnimationStartTime, int first, int second, int third, int fourth) {
		m_attr = attr;	
		m_charcode = charcode;
		m_captionMode = CR.a(captionMode); 
		m_rollUpBaseRow = rollUpBaseRow; 
		m_rollUpNumRows  = rollUpNumRows; 
		m_rollUpAnimationStartTime = rollUpAnimationStartTime; 
		mTextType = TEXT_TYPE_ATSCMH_CC;
		m_UpdateTime[0] = first;
		m_UpdateTime[1] = second;
		m_UpdateTime[2] = third;
		m_UpdateTime[3] = fourth;
	}

	/**
	 * 8*32*2 = 512 = 16 rows by 32 columns. Zeroed cells read as charset 0, no flags, char code 0,
	 * and a transparent background because the draw-background bit is clear.
	 */
	public void makeBlankData() { 
		m_attr = new short[8*32*2];
		m_charcode = new short[8*32*2];
	}
	
	/**
	 * Returns -1 (UNKNOWN) for values outside the listed set. For example, 4 gives -1.
	 */
	private int getEncodingType(int EncodingType)
	{ 
		int encodingType = ENCODING_TYPE_UNKNOWN;
		switch(EncodingType)
		{
			case ENCODING_TYPE_ISO8859_1:
			case ENCODING_TYPE_UTF16:
			case ENCODING_TYPE_UTF16_BE:
			case ENCODING_TYPE_UTF8:
			case ENCODING_TYPE_ASCII:
			case ENCODING_TYPE_UNICODE:
				encodingType = EncodingType;
				break;
		}
		return encodingType;
	}
	
	private int getTextType(int TextType)
	{
		int textType = TEXT_TYPE_UNKNOWN;

		switch(TextType)
		{
			case TEXT_TYPE_GENERAL:
			case TEXT_TYPE_ATSCMH_CC:
			case TEXT_TYPE_ATSCMH_BAR:
			case TEXT_TYPE_ATSCMH_AFD:
			case TEXT_TYPE_NTSC_CC_CH1:
			case TEXT_TYPE_NTSC_CC_CH2:
			case TEXT_TYPE_UNKNOWN:
			textType = TextType;
			break; 
			default:
			textType = TEXT_TYPE_UNKNOWN;
			break;
			
		}
		return textType;
	}
	
	public int getTextType() {return mTextType;} 

	public CS getCharset(int row, int col) {
		// Only the row is range-checked, so a col outside 0 to 31 reads a neighbouring row or
		// throws. For example, the rolled-out row with col 3 reads index 15*32+3 = 483.
		if ((row < 0 || row > 14) && row != ROLLED_OUT_ROW) return null;
		if (row == ROLLED_OUT_ROW) row = 15;
		return CS.a(m_attr[row*32 + col] & CHARATTR_CHARSET_MASK);
	}

	public boolean isLarge(int row, int col) {
		if ((row < 0 || row > 14) && row != ROLLED_OUT_ROW) return false;
		if (row == ROLLED_OUT_ROW) row = 15;
		return (m_attr[row*32 + col] & CHARATTR_LARGE) != 0;
	}

	public CQ getFGColor(int row, int col) {
		if ((row < 0 || row > 14) && row != ROLLED_OUT_ROW) return null;
		if (row == ROLLED_OUT_ROW) row = 15;
		// For example, an attribute of 0x0050 gives (0x50 >> 4) = foreground index 5.
		return CQ.a((m_attr[row*32 + col] & CHARATTR_FG_MASK) >> 4);
	}

	public CQ getBGColor(int row, int col) {
		if ((row < 0 || row > 14) && row != ROLLED_OUT_ROW) return null;
		if (row == ROLLED_OUT_ROW) row = 15;
		// When the draw-background bit is clear, the background index bits are ignored.
		if ((m_attr[row*32 + col] & CHARATTR_DRAW_BG) == 0)
			return CQ.TRANSPARENT;
		return CQ.a((m_attr[row*32 + col] & CHARATTR_BG_MASK) >> 8);
	}

	public boolean isItalic(int row, int col) {
		if ((row < 0 || row > 14) && row != ROLLED_OUT_ROW) return false;
		if (row == ROLLED_OUT_ROW) row = 15;
		return (m_attr[row*32 + col] & CHARATTR_ITALIC) != 0;
	}

	public boolean isUnderline(int row, int col) {
		if ((row < 0 || row > 14) && row != ROLLED_OUT_ROW) return false;
		if (row == ROLLED_OUT_ROW) row = 15;
		return (m_attr[row*32 + col] & CHARATTR_UNDERLINE) != 0;
	}

	public boolean isFlashing(int row, int col) {
		if ((row < 0 || row > 14) && row != ROLLED_OUT_ROW) return false;
		if (row == ROLLED_OUT_ROW) row = 15;
		return (m_attr[row*32 + col] & CHARATTR_FLASH) != 0;
	}

	public boolean isDrawBackground(int row, int col) {
		if ((row < 0 || row > 14) && row != ROLLED_OUT_ROW) return false;
		if (row == ROLLED_OUT_ROW) row = 15;
		return (m_attr[row*32 + col] & CHARATTR_DRAW_BG) != 0;
	}

	public char getCharCode(int row, int col) {
		if ((row < 0 || row > 14) && row != ROLLED_OUT_ROW) return 0;
		if (row == ROLLED_OUT_ROW) row = 15;
		// The cast keeps all 16 bits, so a negative short becomes a code unit above 0x7FFF.
		return (char)m_charcode[row*32 + col];
	}

	public int getRollUpBaseRow() {
		return m_rollUpBaseRow;
	}

	public int getRollUpNumRows() {
		return m_rollUpNumRows;
	}

	// returns time in milliseconds
	public long getRollUpElapsedTime() {
		// The start time is read as unsigned 32-bit. For example, a clock remainder of 5000 and a
		// start of 2000 give 3000 ms. A start later than the clock remainder gives a negative
		// result.
		return ((System.currentTimeMillis() % 0xffffffffL) - (0xffffffffL & m_rollUpAnimationStartTime));
	}

	public CR getCaptionMode() {
		return m_captionMode;
	}

	public boolean getAvailableCaptionChannel(int channel) {
		long currentTime = System.currentTimeMillis() % 0xffffffffL;
		// The time is masked to an unsigned value so that negative stored ints compare as large
		// times. For example, an update at 100000 and a clock remainder of 130000 differ by 30000,
		// which is under the limit, so the result is true. A stored time ahead of the clock also
		// yields true.
		long captionTime = 0xffffffffL &  m_UpdateTime[channel];
		if (currentTime - captionTime < 60000) //60 seconds
			return true;
		else
			return false;
	}

	public long getCaptionUpdateTime(int channel) {
		// Widened as unsigned, so a stored -2 is returned as 4294967294.
		long captionTime = 0xffffffffL &  m_UpdateTime[channel];
		return captionTime;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller are visible to later callers.
	 */
	public byte[] getTextData() {
		return mTextData;
	}	

	public int getCaptionColor() {
		return mCaptionColor;
	}	

	
	/**
	 * Returns the ARGB int chosen in the constructor, unlike the per-cell getBGColor(row, col),
	 * which returns a CQ.
	 */
	public int getBGColor() {
		return mBgColor;
	}

	/**
	 * The style flags are returned as the raw ints passed in, not normalized to 0 or 1.
	 */
	public int isItalic() {
		return mIsItalic;
	}	
	
	public int isUnderline() {
		return mIsUnderline;
	}	

	public int isOpaque() {
		return mIsOpaque;
	}	
	
	public int isEnable() {
		return mIsEnable;
	}	
	
	public int getRows() {
		return mRows;
	}	
	
	public int getIndent() {
		return mIndent;
	}	


	/**
	 * Either one of the listed encoding constants or ENCODING_TYPE_UNKNOWN.
	 */
	public int getEncodingType() {
		return mEncodingType;
	}		
	
	
}
