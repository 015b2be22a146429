/*
 * Empty activity; the contacts screen starts it with a UsuarioId extra.
 */
package br.com.beltebex.project.Activity;

public class ChatActivity extends AppBaseActivity {
}
