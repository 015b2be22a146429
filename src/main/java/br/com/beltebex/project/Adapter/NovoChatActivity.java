/*
 * Empty activity; the contacts screen's add_chat button starts it.
 */
package br.com.beltebex.project.Adapter;

import br.com.beltebex.project.Activity.AppBaseActivity;

public class NovoChatActivity extends AppBaseActivity {
}
