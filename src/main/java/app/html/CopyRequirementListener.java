/*
 * A dialog button handler that, when pressed, opens a second confirmation showing the code-copy
 * requirement text. Confirming that dialog starts AboutActivity from AppHelper.context, while its
 * No button has no listener and just closes it.
 */
package app.html;

import android.content.DialogInterface;
import android.content.Intent;

import ru.ixmelin.obraztsov_develop.codesamples.AboutActivity;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public final class CopyRequirementListener implements DialogInterface.OnClickListener  {

    @Override
    public void onClick
    (
        DialogInterface dialog,
        int which
    )
    {
        AppHelper.showConfirmDialog(
            "",
            AppHelper.getString( R.string.code_copy_requirement ),
            new DialogInterface.OnClickListener(){

                @Override
                public void onClick
                (
                    DialogInterface dialog,
                    int which
                )
                {
                    // AppHelper.context is used both to build the intent and to start the
                    // activity.
                    Intent i = AboutActivity.createIntent( AppHelper.context );

                    AppHelper.context.startActivity( i );
                }
            },
            null
        );
    }
}
