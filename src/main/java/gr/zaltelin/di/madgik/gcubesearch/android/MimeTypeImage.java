/*
 * Maps a MIME type string to a drawable resource id used as a file-type icon. The constants hold
 * the recognized MIME strings, and getImageResourceId compares its argument against them one by
 * one. Anything unmatched, or null, falls back to a generic unknown icon. Several types share one
 * icon, such as the three archive formats and the three video types.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

public class MimeTypeImage {
	
	/**
	 * Each constant is compared as a whole string and case-insensitively in getImageResourceId.
	 * JPG and JPEG are both listed, so either spelling reaches the same icon.
	 */
	public final static String TXT = "text/plain";
	public final static String DOC = "application/msword";
	public final static String PDF = "application/pdf";
	public final static String PPT = "application/vnd.ms-powerpoint";
	public final static String XLS = "application/vnd.ms-excel";
	public final static String XML = "text/xml";
	public final static String HTML = "text/html";
	public final static String BMP = "image/bmp";
	public final static String GIF = "image/gif";
	public final static String PNG = "image/png";
	public final static String JPEG = "image/jpeg";
	public final static String JPG = "image/jpg";
	public final static String TIFF = "image/tiff";
	public final static String ZIP = "application/zip";
	public final static String MOV = "video/quicktime";
	public final static String AVI = "video/x-msvideo";
	public final static String MP3 = "audio/mpeg";
	public final static String WMA = "audio/x-ms-wma";
	public final static String WAV = "audio/x-wav";
	public final static String AI = "application/postscript";
	public final static String WMV = "video/x-ms-wmv";
	public final static String URI = "text/uri-list";
	public final static String URL = "text/url";
	public final static String GZ = "application/gzip";
	public final static String RAR = "application/x-rar-compressed";
	
	/**
	 * Walks the chain top to bottom and stops at the first case-insensitive equal. For example,
	 * IMAGE/PNG matches PNG and yields the png icon. A value with parameters, such as text/html;
	 * charset=utf-8, matches nothing and keeps the unknown default.
	 */
	public static int getImageResourceId(String mime){
		
		// This default covers null and any type not in the chain. QuickResults relies on it by
		// passing the word unknown to get a placeholder icon.
		int id = R.drawable.unknown;
		if (mime == null)
			return id;
		else if (mime.compareToIgnoreCase(MimeTypeImage.PDF)==0)
			id = R.drawable.pdf;
		else if (mime.compareToIgnoreCase(MimeTypeImage.HTML)==0)
			id = R.drawable.html;
		else if (mime.compareToIgnoreCase(MimeTypeImage.XML)==0)
			id = R.drawable.xml;
		else if (mime.compareToIgnoreCase(MimeTypeImage.GIF)==0)
			id = R.drawable.gif;
		else if (mime.compareToIgnoreCase(MimeTypeImage.PNG)==0)
			id = R.drawable.png;
		else if (mime.compareToIgnoreCase(MimeTypeImage.JPEG)==0)
			id = R.drawable.jpeg;
		else if (mime.compareToIgnoreCase(MimeTypeImage.JPG)==0)
			id = R.drawable.jpeg;
		else if (mime.compareToIgnoreCase(MimeTypeImage.TIFF)==0)
			id = R.drawable.image_generic;
		else if (mime.compareToIgnoreCase(MimeTypeImage.BMP)==0)
			id = R.drawable.image_generic;
		else if (mime.compareToIgnoreCase(MimeTypeImage.URI)==0)
			id = R.drawable.url;
		else if (mime.compareToIgnoreCase(MimeTypeImage.URL)==0)
			id = R.drawable.html;
		else if (mime.compareToIgnoreCase(MimeTypeImage.AI)==0)
			id = R.drawable.pdf;
		else if (mime.compareToIgnoreCase(MimeTypeImage.AVI)==0)
			id = R.drawable.video;
		else if (mime.compareToIgnoreCase(MimeTypeImage.MOV)==0)
			id = R.drawable.video;
		else if (mime.compareToIgnoreCase(MimeTypeImage.MP3)==0)
			id = R.drawable.audio;
		else if (mime.compareToIgnoreCase(MimeTypeImage.WAV)==0)
			id = R.drawable.audio;
		else if (mime.compareToIgnoreCase(MimeTypeImage.WMV)==0)
			id = R.drawable.video;
		else if (mime.compareToIgnoreCase(MimeTypeImage.WMA)==0)
			id = R.drawable.audio;
		else if (mime.compareToIgnoreCase(MimeTypeImage.DOC)==0)
			id = R.drawable.doc;
		else if (mime.compareToIgnoreCase(MimeTypeImage.PPT)==0)
			id = R.drawable.ppt;
		else if (mime.compareToIgnoreCase(MimeTypeImage.TXT)==0)
			id = R.drawable.txt;
		else if (mime.compareToIgnoreCase(MimeTypeImage.XLS)==0)
			id = R.drawable.xls;
		else if (mime.compareToIgnoreCase(MimeTypeImage.ZIP)==0)
			id = R.drawable.zip;
		else if (mime.compareToIgnoreCase(MimeTypeImage.GZ)==0)
			id = R.drawable.zip;
		else if (mime.compareToIgnoreCase(MimeTypeImage.RAR)==0)
			id = R.drawable.zip;
		
		
		// Icons are not one per type: URL maps to the html icon, postscript to the pdf icon, and
		// TIFF and BMP to a generic image icon.
		return id;
	}

}
