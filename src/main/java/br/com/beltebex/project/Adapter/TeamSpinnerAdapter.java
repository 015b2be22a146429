/*
 * Wraps the given Team list in an ArrayAdapter with the platform's simple spinner layouts, one for
 * the closed spinner and one for its drop-down rows.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import br.com.beltebex.project.POJO.Team;

import java.util.List;

/**
 * Shows each team's name, as Team.toString gives it.
 */
public class TeamSpinnerAdapter extends ArrayAdapter<Team> {

    public TeamSpinnerAdapter(List<Team> list, Context context) {
        super(context, android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
