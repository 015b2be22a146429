/*
 * Holds only the text of a message node.
 */
package br.com.beltebex.project.POJO;

/**
 * A message of a conversation in the chat database.
 */
public class MessageFirebase {
    public String message;
}
