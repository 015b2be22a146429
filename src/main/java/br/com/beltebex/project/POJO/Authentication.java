/*
 * TokenAuthenticated holds the current sign-in answer in memory only; getAuthenticated and
 * setAuthenticated keep the profile as JSON under the key usuario in UsuarioUtils' preferences
 * file, beside the token.
 */
package br.com.beltebex.project.POJO;

import android.content.Context;

import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Utils.UsuarioUtils;

import com.google.gson.Gson;

/**
 * The sign-in's answer, and the signed-in user kept across restarts.
 */
public class Authentication {
    public static Authentication TokenAuthenticated;

    public String Token;
    public String Nome;
    public String Photo;
    public boolean CadastroCompleto;

    public static Usuario getAuthenticated(Context context) {
        // Gives null when nothing is stored, since Gson returns null for null input.
        return new Gson().fromJson(UsuarioUtils.preferences(context).getString("usuario", null), Usuario.class);
    }

    public static void setAuthenticated(Context context, Usuario usuario) {
        UsuarioUtils.preferences(context).edit().putString("usuario", new Gson().toJson(usuario)).apply();
    }
}
