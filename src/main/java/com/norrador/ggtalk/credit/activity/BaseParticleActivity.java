/*
 * Base screen that shows the confetti layout and exposes its container to subclasses. When the
 * launching intent carries extras, it writes the earned credit into the headline text.
 */
package com.norrador.ggtalk.credit.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;

public abstract class BaseParticleActivity extends BaseActivity {

    protected ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confetti);
        container = findViewById(R.id.container);
        TextView creditView=findViewById(R.id.tvEarnedCredit);
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            // The credit double is wrapped in bold, coloured HTML and inserted into
            // you_have_earned; an absent "credit" extra reads as 0.0.
            String credit= "<b>"+"<font color='#7EC0EE'>"+bundle.getDouble("credit")+"</font>"+"</b>";
            creditView.setText(Html.fromHtml(getString(R.string.you_have_earned,credit)));

        }

    }


}
