/*
 * Seeds the chat database under node 1 with four named contacts, each with a first message, and
 * links only 501 and 502 to signed-in user 500. It then expects the contacts screen to list those
 * two with their latest messages, open the chat or new-chat screen on clicks, and stop following
 * changes once destroyed.
 */
package br.com.beltebex.project;

import android.content.Intent;
import android.view.ViewGroup;

import br.com.beltebex.project.Activity.ChatActivity;
import br.com.beltebex.project.Activity.ContatosActivity;
import br.com.beltebex.project.Adapter.NovoChatActivity;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;

import com.firebase.client.Firebase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static br.com.beltebex.project.Iniciar.texto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContatosTest {

    @Test
    public void contatos() {
        Usuario eu = new Usuario(null, "Ana", null, null, null, null, null, null, null, null);
        eu.Id = 500;
        // The stored profile's Id, 500, is the users node whose conversations the screen is
        // expected to list.
        Authentication.setAuthenticated(RuntimeEnvironment.getApplication(), eu);
        Firebase chat = new Firebase("https://chat-app.example/").child("1");
        Firebase conversas = chat.child("users").child("500").child("conversations");
        // Contact 501, for instance, gets the name Contato 501 and conversation c501, whose
        // message m1 reads Oi de 501; 503 and 504 stay unlinked for now.
        for (String contato : new String[]{"501", "502", "503", "504"}) {
            chat.child("users").child(contato).child("credentials").child("name").setValue("Contato " + contato);
            chat.child("conversations").child("c" + contato).child("m1").child("message").setValue("Oi de " + contato);
        }
        // A conversation entry's location names the conversation node to read, here c501 and c502.
        conversas.child("501").child("location").setValue("c501");
        conversas.child("502").child("location").setValue("c502");

        ActivityController<ContatosActivity> tela = Robolectric.buildActivity(ContatosActivity.class).setup();
        ContatosActivity activity = tela.get();
        ViewGroup linhas = activity.findViewById(R.id.rv_users);
        // Written after setup, so row 502 can only change through a live listener; m2 is newer
        // than m1, so Tudo bem? must replace Oi de 502.
        chat.child("conversations").child("c502").child("m2").child("message").setValue("Tudo bem?");
        assertEquals(2, linhas.getChildCount());
        assertEquals("Contato 501", texto(linhas.getChildAt(0).findViewById(R.id.tv_nome)));
        assertEquals("Oi de 501", texto(linhas.getChildAt(0).findViewById(R.id.tv_mensagem)));
        assertEquals("Tudo bem?", texto(linhas.getChildAt(1).findViewById(R.id.tv_mensagem)));

        linhas.getChildAt(1).performClick();
        Intent chatAberto = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatAberto.getComponent().getClassName());
        assertEquals("502", chatAberto.getStringExtra("UsuarioId"));
        activity.findViewById(R.id.add_chat).performClick();
        assertEquals(NovoChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A new conversation re-reads every entry; once the screen is closed nothing reaches it.
        conversas.child("503").child("location").setValue("c503");
        tela.destroy();
        conversas.child("504").child("location").setValue("c504");
        chat.child("conversations").child("c502").child("m3").child("message").setValue("Ainda aí?");
        // The three rows are 501, 502 and 503; 504 and message m3 arrived after destroy, so
        // neither a fourth row nor Ainda aí? may appear.
        assertEquals(3, linhas.getChildCount());
        assertEquals("Tudo bem?", texto(linhas.getChildAt(1).findViewById(R.id.tv_mensagem)));
    }
}
