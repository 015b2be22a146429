/*
 * Gson fills id and name; toString gives name, or null if none came.
 */
package br.com.beltebex.project.POJO;

/**
 * An entry of the API's lists: a state, a city or a classification.
 */
public class Team {
    public int id;
    public String name;

    // The spinners show the name.
    @Override
    public String toString() {
        return name;
    }
}
