/*
 * Besides a walk-through test, provides the sign-in, waiting, spinner and text helpers that
 * ContatosTest and PerfilTest import statically; they share state through the api.url system
 * property, Authentication.TokenAuthenticated and the usuario preferences. The walk-through prints
 * what each screen shows instead of asserting, so it fails only when something throws or a view is
 * missing.
 */
package br.com.beltebex.project;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.beltebex.project.Activity.CompletarPerfilActivity;
import br.com.beltebex.project.Activity.ContatosActivity;
import br.com.beltebex.project.Activity.EditarPerfilActivity;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.Utils.UsuarioUtils;

import com.firebase.client.Firebase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorAPI;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the Android host. Against the API stand-in, it signs in as the sign-in
 * screen would, opens the screens in the order a new user meets them and prints what each shows.
 * Run it with: mvn -q test -Dtest=Iniciar [-Dnome=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

    // Signs in with a new token, against one API stand-in started for the whole run.
    static void entrar(String nome) throws Exception {
        // Set once per JVM: later calls and every ServiceGenerator.retrofit build reuse the first
        // ServidorAPI's URL, and an api.url given on the command line means no server is started.
        if (System.getProperty("api.url") == null) {
            System.setProperty("api.url", new ServidorAPI().url());
        }
        Authentication.TokenAuthenticated = new Authentication();
        Authentication.TokenAuthenticated.Token = "token-" + System.nanoTime();
        Authentication.TokenAuthenticated.Nome = nome;
        // Both the in-memory sign-in and the stored token JSON are set, because
        // ServiceGenerator.getHeaders reads only the stored one.
        UsuarioUtils.setUsuarioAutenticado(RuntimeEnvironment.getApplication(), Authentication.TokenAuthenticated);
    }

    // Runs the screen's pending work and lets the API's answers in, until its progress bar has stayed
    // hidden for a fifth of a second (a spinner may still start a repeated request).
    static void esperar(Activity activity) throws InterruptedException {
        // calmo counts consecutive polls without a visible bar and drops to 0 whenever the bar
        // shows; 300 polls cap the wait. E.g. with the bar visible on polls 1 to 4 and hidden
        // after, calmo reaches 10 on poll 14 and the loop ends.
        for (int calmo = 0, i = 0; calmo < 10 && i < 300; i++) {
            Thread.sleep(20);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            // Every screen passed in needs a progress_bar view, or this throws.
            calmo = activity.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE ? 0 : calmo + 1;
        }
    }

    static void escolher(Activity activity, int spinner, String nome) throws InterruptedException {
        Spinner lista = activity.findViewById(spinner);
        // Matches on toString, the team name under TeamSpinnerAdapter; with no match nothing
        // changes but the wait still runs, and with duplicates the last match is selected.
        for (int i = 0; i < lista.getCount(); i++) {
            if (lista.getItemAtPosition(i).toString().equals(nome)) {
                lista.setSelection(i);
            }
        }
        esperar(activity);
    }

    static String texto(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String lista(Activity activity, int spinner) {
        Spinner lista = activity.findViewById(spinner);
        StringBuilder itens = new StringBuilder();
        for (int i = 0; i < lista.getCount(); i++) {
            // The selected item is bracketed, e.g. items SP and MG with MG selected give " SP
            // [MG]".
            itens.append(i == lista.getSelectedItemPosition() ? " [" : " ").append(lista.getItemAtPosition(i)).append(i == lista.getSelectedItemPosition() ? "]" : "");
        }
        return itens.toString();
    }

    @Test
    public void iniciar() throws Exception {
        entrar("Maria Souza");
        // setupActivity already ran create through resume, so the screen's first requests are
        // under way when esperar starts.
        CompletarPerfilActivity completar = Robolectric.setupActivity(CompletarPerfilActivity.class);
        esperar(completar);
        System.out.println("CompletarPerfilActivity");
        System.out.println("  nome: " + texto(completar.findViewById(R.id.et_nome)));
        System.out.println("  estados:" + lista(completar, R.id.et_states));
        escolher(completar, R.id.et_states, "SP");
        System.out.println("  cidades de SP:" + lista(completar, R.id.et_cities));
        escolher(completar, R.id.et_cities, "Campinas");
        ((TextView) completar.findViewById(R.id.et_nome)).setText(System.getProperty("nome", "Maria Souza"));
        ((TextView) completar.findViewById(R.id.et_cpf)).setText("12345678909");
        ((TextView) completar.findViewById(R.id.et_instituicao)).setText("Acme Ltda");
        completar.findViewById(R.id.bt_salvar).performClick();
        esperar(completar);
        // A started activity means the save moved on; with none, the latest toast is printed as
        // the outcome.
        Intent aberta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("  salvar: " + (aberta != null ? "abriu " + aberta.getComponent().getShortClassName() : ShadowToast.getTextOfLatestToast()));

        EditarPerfilActivity editar = Robolectric.setupActivity(EditarPerfilActivity.class);
        esperar(editar);
        System.out.println("EditarPerfilActivity");
        System.out.println("  nome: " + texto(editar.findViewById(R.id.et_nome)) + ", CPF: " + texto(editar.findViewById(R.id.et_cpf)) + ", empresa: " + texto(editar.findViewById(R.id.et_instituicao)));
        System.out.println("  estado:" + lista(editar, R.id.et_states));
        System.out.println("  cidade:" + lista(editar, R.id.et_cities));

        // Another user's conversation with this one, as the chat screens would write it.
        Firebase chat = new Firebase("https://chat-app.example/").child("1");
        // The Id the save stored names this user's node under users.
        String eu = String.valueOf(Authentication.getAuthenticated(editar).Id);
        chat.child("users").child("j1").child("credentials").child("name").setValue("João");
        chat.child("conversations").child("c1").child("m1").child("message").setValue("Olá, Maria!");
        // Links contact j1 to conversation c1 under this user, the same shape ContatosTest writes.
        chat.child("users").child(eu).child("conversations").child("j1").child("location").setValue("c1");

        ContatosActivity contatos = Robolectric.setupActivity(ContatosActivity.class);
        System.out.println("ContatosActivity");
        ViewGroup linhas = contatos.findViewById(R.id.rv_users);
        // Read straight after setup, with no esperar, so only rows laid out by then are printed.
        for (int i = 0; i < linhas.getChildCount(); i++) {
            View linha = linhas.getChildAt(i);
            System.out.println("  " + texto(linha.findViewById(R.id.tv_nome)) + ": " + texto(linha.findViewById(R.id.tv_mensagem)));
        }
    }
}
