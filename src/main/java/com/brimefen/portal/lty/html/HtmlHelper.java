/*
 * Builds HTML for rendering: the constants are opening tags for a bordered table and its cells,
 * which callers join with their own content and closing tags. getHtmlData wraps a body fragment in
 * a page with a mobile viewport, images scaled to fit, and a body font size derived from the
 * device's density.
 */
package com.brimefen.portal.lty.html;

import com.brimefen.portal.lty.AppContext;

import org.kymjs.kjframe.utils.DensityUtils;

public class HtmlHelper {

    /**
     * The table draws a 1px #D9D9D9 line on all four sides, and zero cellspacing and cellpadding
     * make the cells touch. The cells therefore only need right or bottom lines to form the inner
     * grid without doubling the outer edge.
     */
    public static final String TABLE = "<table cellspacing=\"0\" cellpadding=\"0\" uetable=\"null\" " +
            "width=\"100%\" bordercolor=\"#FFFFFF\" " +
            "style=\"border-left:1px solid #D9D9D9; border-top:1px solid #D9D9D9; " +
            "border-right:1px solid #D9D9D9; border-bottom:1px solid #D9D9D9;\">";

    /**
     * The cell tags differ only in background (#FBFBFB or #FFFFFF) and in which of the right and
     * bottom borders is 1px wide. Each one opens a td only, so the caller must append the content
     * and "</td>". Every cell uses nowrap with ellipsis, centred text, 5px padding and a width
     * attribute of 25%, so four cells fill one row.
     */
    public static final String TD_GRAY_R_25 = "<td " +
            "style=\"text-overflow:ellipsis; white-space:nowrap; " +
            "text-align:center; vertical-align:middle; " +
            "BORDER-TOP: windowtext 0px solid; " +
            "BORDER-BOTTOM: windowtext 0px solid; " +
            "BORDER-LEFT: windowtext 0px solid; " +
            "BORDER-RIGHT: windowtext 1px solid; " +
            "border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
            "width=\"25%\" bgcolor=\"#FBFBFB\">";

    public static final String TD_GRAY_R_50 = "<td " +//文本内容会截断，不会换行
            "style=\"text-overflow:ellipsis; white-space:nowrap; " +
            "text-align:center; vertical-align:middle; " +
            "BORDER-TOP: windowtext 0px solid; " +
            "BORDER-BOTTOM: windowtext 0px solid; " +
            "BORDER-LEFT: windowtext 0px solid; " +
            "BORDER-RIGHT: windowtext 1px solid; " +
            "border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
            "width=\"25%\" bgcolor=\"#FBFBFB\">";

    /**
     * This cell draws both a right and a bottom line, on the gray background.
     */
    public static final String TD_GRAY_RB_25 = "<td " +
            "style=\"text-overflow:ellipsis; white-space:nowrap; " +
            "text-align:center; vertical-align:middle; " +
            "BORDER-TOP: windowtext 0px solid; " +
            "BORDER-BOTTOM: windowtext 1px solid; " +
            "BORDER-LEFT: windowtext 0px solid; " +
            "BORDER-RIGHT: windowtext 1px solid; " +
            "border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
            "width=\"25%\" bgcolor=\"#FBFBFB\">";

    /**
     * This cell has no borders at all; the white background matches the table's border color
     * attribute.
     */
    public static final String TD_WHITE_N_25 = "<td " +
            "style=\"text-overflow:ellipsis; white-space:nowrap; " +
            "text-align:center; vertical-align:middle; " +
            "BORDER-TOP: windowtext 0px solid; " +
            "BORDER-BOTTOM: windowtext 0px solid; " +
            "BORDER-LEFT: windowtext 0px solid; " +
            "BORDER-RIGHT: windowtext 0px solid; " +
            "border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
            "width=\"25%\" bgcolor=\"#FFFFFF\">";

    public static final String TD_WHITE_N_50 = "<td " +//文本内容会截断，不会换行
            "style=\"text-overflow:ellipsis; white-space:nowrap; " +
            "text-align:center; vertical-align:middle; " +
            "BORDER-TOP: windowtext 0px solid; " +
            "BORDER-BOTTOM: windowtext 0px solid; " +
            "BORDER-LEFT: windowtext 0px solid; " +
            "BORDER-RIGHT: windowtext 0px solid; " +
            "border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
            "width=\"25%\" bgcolor=\"#FFFFFF\">";

    /**
     * This cell draws only a bottom line.
     */
    public static final String TD_WHITE_B_25 = "<td " +
            "style=\"text-overflow:ellipsis; white-space:nowrap; " +
            "text-align:center; vertical-align:middle; " +
            "BORDER-TOP: windowtext 0px solid; " +
            "BORDER-BOTTOM: windowtext 1px solid; " +
            "BORDER-LEFT: windowtext 0px solid; " +
            "BORDER-RIGHT: windowtext 0px solid; " +
            "border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
            "width=\"25%\" bgcolor=\"#FFFFFF\">";

    /**
     * This cell draws only a right line, the white counterpart of TD_GRAY_R_25.
     */
    public static final String TD_WHITE_R_25 = "<td " +
            "style=\"text-overflow:ellipsis; white-space:nowrap; " +
            "text-align:center; vertical-align:middle; " +
            "BORDER-TOP: windowtext 0px solid; " +
            "BORDER-BOTTOM: windowtext 0px solid; " +
            "BORDER-LEFT: windowtext 0px solid; " +
            "BORDER-RIGHT: windowtext 1px solid; " +
            "border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
            "width=\"25%\" bgcolor=\"#FFFFFF\">";

    /**
     * This cell draws both a right and a bottom line, on white.
     */
    public static final String TD_WHITE_RB_25 = "<td " +
            "style=\"text-overflow:ellipsis; white-space:nowrap; " +
            "text-align:center; vertical-align:middle; " +
            "BORDER-TOP: windowtext 0px solid; " +
            "BORDER-BOTTOM: windowtext 1px solid; " +
            "BORDER-LEFT: windowtext 0px solid; " +
            "BORDER-RIGHT: windowtext 1px solid; " +
            "border-color:#D9D9D9; WORD-BREAK: break-all;padding:5px\"" +
            "width=\"25%\" bgcolor=\"#FFFFFF\">";


    /**
     * The viewport fixes the page to the device width and disables user zoom. The img rule caps
     * images at the container width while keeping their aspect ratio.
     */
    public static String getHtmlData(String bodyHTML) {
        final String HEAD = "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "</head>";

        // The font size is 8sp converted to pixels through DensityUtils, so at a scaled density of
        // 2.0 it is about 16. bodyHTML is inserted as it is, with no escaping.
        return "<html>" + HEAD + "<body font-size=" +
                DensityUtils.sp2px(AppContext.getAppContext(), 8f) +
                ">" + bodyHTML + "</body></html>";
    }
}
