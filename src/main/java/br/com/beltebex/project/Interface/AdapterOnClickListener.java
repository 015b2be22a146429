/*
 * Callback through which a list adapter reports the clicked row's position.
 */
package br.com.beltebex.project.Interface;

import android.view.View;

public interface AdapterOnClickListener {
    void onAdapterOnClickListener(View view, int position);
}
