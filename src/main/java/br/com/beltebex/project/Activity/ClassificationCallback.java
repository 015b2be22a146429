/*
 * Retrofit callbacks that receive the classification list for the two profile screens. The outer
 * class serves CompletarPerfilActivity and the nested Editar serves EditarPerfilActivity. Each one
 * stores the list on its activity, binds it to the activity's classification spinner through
 * TeamSpinnerAdapter, marks classification as loaded and asks the activity to check its loading
 * state again. Network failures and HTTP errors also set the flag, so this request never holds the
 * progress bar up.
 */
package br.com.beltebex.project.Activity;

import br.com.beltebex.project.Adapter.TeamSpinnerAdapter;
import br.com.beltebex.project.POJO.Team;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ClassificationCallback implements Callback<List<Team>> {
    /**
     * Held so the callback can write the activity's package-visible list, spinner and loading
     * flag.
     */
    final CompletarPerfilActivity activity;

    ClassificationCallback(CompletarPerfilActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
        if (response.isSuccessful()) {
            activity.mListClassification = response.body();
            TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(activity.mListClassification, activity);
            activity.tb_classificacao.setAdapter(adapter);
        }

        // Error responses reach this line too and leave the list unset.
        activity.LOADED_CLASSIFICATION = true;
        activity.checkLoading();
    }

    @Override
    public void onFailure(Call<List<Team>> call, Throwable t) {

        activity.LOADED_CLASSIFICATION = true;
        activity.checkLoading();

    }

    static class Editar implements Callback<List<Team>> {

        final EditarPerfilActivity activity;


        Editar(EditarPerfilActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
            if (response.isSuccessful()) {
                activity.mListClassification = response.body();

                TeamSpinnerAdapter mAdapter = new TeamSpinnerAdapter(activity.mListClassification, activity);
                activity.tb_classificacao.setAdapter(mAdapter);

                // Walks the list and selects the row whose id equals the user's saved
                // classification id. For ids 3, 7 and 9 with a saved id of 7, the loop stops at
                // position 1. With no match, the spinner keeps its default row.
                int position = 0;
                for(Team obj : activity.mListClassification) {
                    if (obj.id == activity.mUsuario.user_classification_id) {
                        activity.tb_classificacao.setSelection(position, true);
                        break;
                    }
                    position++;
                }
            }
            activity.LOADED_CLASSIFICATION = true;
            activity.checkLoading();
        }

        @Override
        public void onFailure(Call<List<Team>> call, Throwable t) {
            activity.LOADED_CLASSIFICATION = true;
            activity.checkLoading();
        }
    }
}
