/*
 * Exercises the profile completion and editing screens against the api.url server and the chat
 * database. Each test signs in afresh through Iniciar.entrar, opens a screen with setupActivity
 * and settles it with esperar, then checks fields, spinners, the saved profile, the credentials
 * node, started activities and toasts. The photo tests build actual PNG files and route the crop
 * screen's result back by hand. The failure tests point api.url at an unreachable port and restore
 * it in finally.
 */
package br.com.beltebex.project;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.beltebex.project.Activity.CompletarPerfilActivity;
import br.com.beltebex.project.Activity.EditarPerfilActivity;
import br.com.beltebex.project.Activity.FeedActivity;
import br.com.beltebex.project.Activity.LoginActivity;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.UserFirebase;
import br.com.beltebex.project.Utils.UsuarioUtils;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static br.com.beltebex.project.Iniciar.escolher;
import static br.com.beltebex.project.Iniciar.esperar;
import static br.com.beltebex.project.Iniciar.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest {
    /**
     * The application the screens run in, so the preferences and started activities read here are
     * theirs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void entrar() throws Exception {
        // Runs before every test, giving each a fresh token in memory and in preferences.
        Iniciar.entrar("Ana Lima");
    }

    private static UserFirebase credenciais(int id) {
        // A one-element array lets the anonymous listener hand its value out.
        final UserFirebase[] lido = new UserFirebase[1];
        new Firebase("https://chat-app.example/").child("1").child("users").child(String.valueOf(id)).child("credentials")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        lido[0] = dataSnapshot.getValue(UserFirebase.class);
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                    }
                });
        // Returns whatever the listener has set by now, so this relies on the client delivering
        // the single read before addListenerForSingleValueEvent returns; otherwise it gives null.
        return lido[0];
    }

    private static Intent imagem(int lado) throws Exception {
        // Writes a lado by lado PNG, e.g. 400 by 400 for imagem(400), to a temporary file removed
        // when the JVM exits, and returns an intent carrying its file URI, as a picker's result
        // would.
        File arquivo = File.createTempFile("foto", ".png");
        arquivo.deleteOnExit();
        ImageIO.write(new BufferedImage(lado, lado, BufferedImage.TYPE_INT_RGB), "png", arquivo);
        return new Intent().setData(Uri.fromFile(arquivo));
    }

    // Runs the crop screen on the request the activity started, and hands its result back.
    private void recortar(Activity activity, Intent pedido, Intent escolhida) {
        // The crop screen is built from the very intent the activity started, so it sees the same
        // source and options.
        Activity recorte = Robolectric.buildActivity(CropImageActivity.class, pedido).setup().get();
        // null skips answering the crop screen's own picker, for a request that already carries
        // its image, as after the chooser in fotoAoCompletar.
        if (escolhida != null) {
            shadowOf(recorte).receiveResult(shadowOf(recorte).getNextStartedActivity(), Activity.RESULT_OK, escolhida);
        }
        // Whatever code and intent the crop screen set as its result are delivered to the activity
        // as the answer to pedido.
        shadowOf(activity).receiveResult(pedido, shadowOf(recorte).getResultCode(), shadowOf(recorte).getResultIntent());
    }

    private void usuarioGuardado() {
        // A profile in MG and Uberlândia with classification 2, which classificacao expects
        // editing to show as Profissional; Avatar is null.
        Usuario usuario = new Usuario("123", "Ana Lima", "Acme Ltda", "Analista", "3199", "Uberlândia", "MG", "", "", null);
        usuario.user_classification_id = 2;
        Authentication.setAuthenticated(app, usuario);
    }

    @Test
    public void completarPerfil() throws Exception {
        CompletarPerfilActivity activity = Robolectric.setupActivity(CompletarPerfilActivity.class);
        esperar(activity);
        // The bar hides only once the cities of the preselected blank state are in too.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.et_cities)).getCount());
        assertEquals("Ana Lima", texto(activity.findViewById(R.id.et_nome)));
        // Selecting MG triggers the cities request, and escolher waits for its bar to stay hidden
        // before Belo Horizonte is looked for.
        escolher(activity, R.id.et_states, "MG");
        escolher(activity, R.id.et_cities, "Belo Horizonte");
        ((TextView) activity.findViewById(R.id.et_cpf)).setText("12345678909");
        activity.findViewById(R.id.bt_salvar).performClick();
        esperar(activity);

        Intent feed = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedActivity.class.getName(), feed.getComponent().getClassName());
        assertTrue((feed.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A successful save marks the in-memory sign-in complete and stores the returned profile,
        // whose Id then finds the chat credentials node.
        assertTrue(Authentication.TokenAuthenticated.CadastroCompleto);
        Usuario usuario = Authentication.getAuthenticated(app);
        assertEquals("MG", usuario.UF);
        assertEquals("Belo Horizonte", usuario.Cidade);
        assertEquals("Ana Lima", credenciais(usuario.Id).name);
    }

    @Test
    public void fotoAoCompletar() throws Exception {
        CompletarPerfilActivity activity = Robolectric.setupActivity(CompletarPerfilActivity.class);
        esperar(activity);
        activity.findViewById(R.id.bt_editar_foto).performClick();
        Intent escolha = shadowOf(activity).getNextStartedActivity();
        // The photo button first opens a chooser; its answer, a 400 by 400 PNG, leads the activity
        // to start the crop request taken on the next line.
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        shadowOf(activity).receiveResult(escolha, Activity.RESULT_OK, imagem(400));
        recortar(activity, shadowOf(activity).getNextStartedActivity(), null);
        // A drawable in iv_perfil shows that the cropped image reached the screen before saving.
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_perfil)).getDrawable());
        ((TextView) activity.findViewById(R.id.et_cpf)).setText("12345678909");
        activity.findViewById(R.id.bt_salvar).performClick();
        esperar(activity);

        Usuario usuario = Authentication.getAuthenticated(app);
        // The saved Avatar is expected to be the api.url value followed by fotos/ and the Id, e.g.
        // fotos/7 for Id 7.
        assertEquals(System.getProperty("api.url") + "fotos/" + usuario.Id, usuario.Avatar);
    }

    @Test
    public void inicioSaiParaLogin() {
        CompletarPerfilActivity activity = Robolectric.setupActivity(CompletarPerfilActivity.class);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(Authentication.TokenAuthenticated);
    }

    @Test
    public void editarPerfil() throws Exception {
        usuarioGuardado();
        EditarPerfilActivity activity = Robolectric.setupActivity(EditarPerfilActivity.class);
        esperar(activity);
        assertEquals("Analista", texto(activity.findViewById(R.id.et_cargo)));
        // Both spinners are expected to be preselected from the stored UF and Cidade once their
        // lists have arrived.
        assertEquals("MG", ((Spinner) activity.findViewById(R.id.et_states)).getSelectedItem().toString());
        assertEquals("Uberlândia", ((Spinner) activity.findViewById(R.id.et_cities)).getSelectedItem().toString());
        ((TextView) activity.findViewById(R.id.et_nome)).setText("Ana Lima Souza");
        activity.findViewById(R.id.bt_salvar).performClick();
        esperar(activity);

        assertEquals("Seus dados foram atualizados!", ShadowToast.getTextOfLatestToast());
        Usuario usuario = Authentication.getAuthenticated(app);
        // Editing keeps the city and pushes the new name to the chat credentials node.
        assertEquals("Uberlândia", usuario.Cidade);
        assertEquals("Ana Lima Souza", credenciais(usuario.Id).name);
    }

    @Test
    public void novaFotoAoEditar() throws Exception {
        usuarioGuardado();
        EditarPerfilActivity activity = Robolectric.setupActivity(EditarPerfilActivity.class);
        esperar(activity);
        activity.findViewById(R.id.bt_editar_foto).performClick();
        // Here the button leads straight to the crop screen, which asks for the image itself and
        // is answered with a 1200 by 1200 PNG.
        recortar(activity, shadowOf(activity).getNextStartedActivity(), imagem(1200));
        activity.findViewById(R.id.bt_salvar).performClick();
        esperar(activity);

        Usuario usuario = Authentication.getAuthenticated(app);
        assertEquals(System.getProperty("api.url") + "fotos/" + usuario.Id, usuario.Avatar);
    }

    @Test
    public void classificacao() throws Exception {
        CompletarPerfilActivity completar = Robolectric.setupActivity(CompletarPerfilActivity.class);
        esperar(completar);
        assertEquals(3, ((Spinner) completar.findViewById(R.id.et_classificacao)).getCount());

        usuarioGuardado();
        EditarPerfilActivity editar = Robolectric.setupActivity(EditarPerfilActivity.class);
        esperar(editar);
        // Classification 2 from usuarioGuardado is expected to show as Profissional.
        assertEquals("Profissional", ((Spinner) editar.findViewById(R.id.et_classificacao)).getSelectedItem().toString());
    }

    @Test
    public void camposObrigatoriosNaoEnviam() throws Exception {
        CompletarPerfilActivity completar = Robolectric.setupActivity(CompletarPerfilActivity.class);
        esperar(completar);
        ((TextView) completar.findViewById(R.id.et_nome)).setText("");
        // No esperar after the click, so the validation errors must be set at once, before any
        // request.
        completar.findViewById(R.id.bt_salvar).performClick();
        assertNotNull(((TextView) completar.findViewById(R.id.et_nome)).getError());
        // CPF was never filled on this screen, so both empty fields are flagged together.
        assertNotNull(((TextView) completar.findViewById(R.id.et_cpf)).getError());

        usuarioGuardado();
        EditarPerfilActivity editar = Robolectric.setupActivity(EditarPerfilActivity.class);
        esperar(editar);
        ((TextView) editar.findViewById(R.id.et_cpf)).setText("");
        editar.findViewById(R.id.bt_salvar).performClick();
        assertNotNull(((TextView) editar.findViewById(R.id.et_cpf)).getError());
        assertEquals(View.GONE, editar.findViewById(R.id.progress_bar).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void respostasDeErroViramToast() throws Exception {
        CompletarPerfilActivity activity = Robolectric.setupActivity(CompletarPerfilActivity.class);
        esperar(activity);
        ((TextView) activity.findViewById(R.id.et_cpf)).setText("12345678909");
        // commit, not apply, so the token is gone before the click; the save then goes out without
        // Authorization, and the answer is expected as the session-expired toast.
        UsuarioUtils.preferences(app).edit().clear().commit();
        activity.findViewById(R.id.bt_salvar).performClick();
        esperar(activity);
        assertEquals("Sessão expirada, entre novamente.", ShadowToast.getTextOfLatestToast());

        String api = System.getProperty("api.url");
        // Nothing is expected to listen on port 1, so this save fails to connect and the
        // connection-failure toast is expected.
        System.setProperty("api.url", "http://localhost:1/");
        try {
            activity.findViewById(R.id.bt_salvar).performClick();
            esperar(activity);
        } finally {
            // Restored in finally so the following requests reach the server again even if the
            // click throws.
            System.setProperty("api.url", api);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nã foi possivel conectar-se"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void listasQueNaoChegamNaoTravamNemDerrubam() throws Exception {
        String api = System.getProperty("api.url");
        // Both screens are created and settled while every list request fails.
        System.setProperty("api.url", "http://localhost:1/");
        CompletarPerfilActivity completar;
        EditarPerfilActivity editar;
        try {
            completar = Robolectric.setupActivity(CompletarPerfilActivity.class);
            esperar(completar);
            usuarioGuardado();
            editar = Robolectric.setupActivity(EditarPerfilActivity.class);
            esperar(editar);
        } finally {
            System.setProperty("api.url", api);
        }
        assertEquals(View.GONE, completar.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, editar.findViewById(R.id.progress_bar).getVisibility());
        ((TextView) completar.findViewById(R.id.et_cpf)).setText("12345678909");
        // Saves go out after api.url is restored, so they are expected to succeed even though the
        // spinners never got their lists.
        completar.findViewById(R.id.bt_salvar).performClick();
        esperar(completar);
        assertEquals(FeedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        editar.findViewById(R.id.bt_salvar).performClick();
        esperar(editar);
        assertEquals("Seus dados foram atualizados!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void semContaFecha() {
        // With no sign-in in memory, the completion screen is expected to finish at once; the
        // token that entrar stored in preferences does not keep it open.
        Authentication.TokenAuthenticated = null;
        assertTrue(Robolectric.setupActivity(CompletarPerfilActivity.class).isFinishing());
    }
}
