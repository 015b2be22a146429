/*
 * Create copies a Usuario's name and thumbnail with the given token into a new node; id and
 * lastMessage stay null until the reader sets them, and ContatosAdapter relies on both.
 */
package br.com.beltebex.project.POJO;

import br.com.beltebex.project.Classes.Usuario;

/**
 * A user's credentials node in the chat database. The id and the latest message are not stored.
 */
public class UserFirebase {
    public String name;
    public String photo;
    public String token;
    public transient String id;
    public transient MessageFirebase lastMessage;

    public static UserFirebase Create(Usuario usuario, String token) {
        UserFirebase user = new UserFirebase();
        user.name = usuario.Nome;
        user.photo = usuario.AvatarThumb;
        user.token = token;
        return user;
    }
}
