/*
 * Empty activity; a completed profile save starts it in a new task.
 */
package br.com.beltebex.project.Activity;

public class FeedActivity extends AppBaseActivity {
}
