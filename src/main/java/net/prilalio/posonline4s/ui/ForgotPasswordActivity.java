/*
 * Activity that only runs the base onCreate and sets no layout.
 */
package net.prilalio.posonline4s.ui;

import android.os.Bundle;

public class ForgotPasswordActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

}
