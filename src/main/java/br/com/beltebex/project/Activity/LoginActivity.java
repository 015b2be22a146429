/*
 * Empty activity; the home button on profile completion starts it.
 */
package br.com.beltebex.project.Activity;

public class LoginActivity extends AppBaseActivity {
}
