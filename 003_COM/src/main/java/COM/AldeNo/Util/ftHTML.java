package COM.AldeNo.Util;

import java.util.Date;

/**
 * Builds the HTML snippets the engine writes for its own pages, tables and messages.
 */
public final class ftHTML
{
	private ftHTML()
	{
	}

	/**
	 * @return the text as an HTML comment
	 */
	public static String comment(String s)
	{
		return "<!--" + s + "-->";
	}

	/**
	 * @return a comment that tells when the page was generated
	 */
	public static String gencomment()
	{
		return comment("generated " + new Date());
	}

	/**
	 * @return the start of a page, with the text in its head
	 */
	public static String startpage(String head)
	{
		return "<html>\n<head>" + head + "</head>\n<body>\n";
	}

	public static String endpage()
	{
		return "</body>\n</html>\n";
	}

	/**
	 * @return the text followed by a line break
	 */
	public static String breakthis(String s)
	{
		return s + "<br>\n";
	}

	public static String boldthis(String s)
	{
		return "<b>" + s + "</b>";
	}

	public static String underlinethis(String s)
	{
		return "<u>" + s + "</u>";
	}

	/**
	 * @return a table header cell
	 */
	public static String header(String s)
	{
		return "<th>" + s + "</th>\n";
	}

	/**
	 * @return the start of a table
	 */
	public static String table(int border, int cellspacing, int cellpadding)
	{
		return "<table border=\"" + border + "\" cellspacing=\"" + cellspacing + "\" cellpadding=\"" + cellpadding + "\">\n";
	}

	public static String caption(String s)
	{
		return "<caption>" + s + "</caption>";
	}

	public static String endtable()
	{
		return "</table>\n";
	}
}
