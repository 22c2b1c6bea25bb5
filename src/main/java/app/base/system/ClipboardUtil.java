/*
 * Copies text to the system clipboard through ServiceUtil.
 */
package app.base.system;

import android.content.ClipData;
import android.os.Build;
import android.text.ClipboardManager;

import app.base.version.BuildUtil;

public class ClipboardUtil
{
    public static void copyText(final CharSequence text)
    {
        final ClipboardManager clipboardManager = ServiceUtil.getClipboardManager();

        // From API 11 the service is an android.content.ClipboardManager, a subclass of the text
        // one, so the cast works. The text is stored as plain-text ClipData labelled
        // "ClipboardManagerUtil".
        if(BuildUtil.isApiAtLeast(Build.VERSION_CODES.HONEYCOMB))
        {
            ((android.content.ClipboardManager) clipboardManager).setPrimaryClip(ClipData.newPlainText("ClipboardManagerUtil", text));
        }
        else
        {
            clipboardManager.setText(text);
        }
    }
}
