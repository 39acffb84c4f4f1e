package app.html;

import android.content.DialogInterface;

import ru.ixmelin.obraztsov_develop.codesamples.AboutActivity;

/**
 * Yes on a pay question opens the In-app tab of the About screen.
 */
public final class BuyContentListener implements DialogInterface.OnClickListener {

    public static final BuyContentListener INSTANCE = new BuyContentListener();

    @Override
    public void onClick
    (
        DialogInterface dialog,
        int which
    )
    {
        // The button pressed is ignored; the start uses AppHelper.context, the last screen that
        // set it.
        AppHelper.context.startActivity( AboutActivity.createIntent( AppHelper.context ) );
    }
}
