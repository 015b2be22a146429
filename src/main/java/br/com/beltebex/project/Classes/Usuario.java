/*
 * Plain profile record read and written by Gson; the constructor sets the text fields, leaving Id,
 * AvatarThumb, FirebaseToken and user_classification_id at 0 or null for later assignment.
 */
package br.com.beltebex.project.Classes;

/**
 * The user's profile, as the API sends and receives it.
 */
public class Usuario {
    public int Id;
    public String Cpf;
    public String Nome;
    public String Empresa;
    public String Cargo;
    public String Telefone;
    public String Cidade;
    public String UF;
    public String Site;
    public String Descricao;
    public String Avatar;
    public String AvatarThumb;
    public String FirebaseToken;
    /**
     * The selected classification's id, 0 until set.
     */
    public int user_classification_id;

    public Usuario(String cpf, String nome, String empresa, String cargo, String telefone, String cidade,
                   String uf, String site, String descricao, String avatar) {
        Cpf = cpf;
        Nome = nome;
        Empresa = empresa;
        Cargo = cargo;
        Telefone = telefone;
        Cidade = cidade;
        UF = uf;
        Site = site;
        Descricao = descricao;
        Avatar = avatar;
    }
}
