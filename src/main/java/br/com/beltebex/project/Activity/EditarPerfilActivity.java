/*
 * Lets the user returned by Authentication.getAuthenticated edit their profile. onCreate fills the
 * form from that Usuario, then fetches states, cities and classifications in the background while
 * a progress bar stays up, and checkLoading hides the bar only once all three LOADED_ flags are
 * true. CarregarStates preselects the user's UF, and the state spinner's listener then calls
 * CarregarCities, which preselects the user's Cidade. Salvar validates the form and sends the
 * edited Usuario, with any cropped avatar and the Firebase token, through RegisterComplete; on
 * success it stores the returned user locally and in Firebase. onActivityResult keeps the cropped
 * image's URI for the next save.
 */
package br.com.beltebex.project.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Adapter.TeamSpinnerAdapter;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Team;
import br.com.beltebex.project.POJO.UserFirebase;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.firebase.client.Firebase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditarPerfilActivity extends BaseActivity {

    private EditText tb_cpf;
    private EditText tb_nome;
    private EditText tb_cargo;
    private EditText tb_telefone;
    private EditText tb_empresa;
    private EditText tb_site;
    private EditText tb_descricao;
    private ImageView iv_perfil;
    private Spinner tb_cities;
    private Spinner tb_states;

    /**
     * Set by onActivityResult after a successful crop; Salvar sends an avatar only when this is
     * non-null.
     */
    private Uri mImageUri;

    /**
     * These are the same lists handed to the spinner adapters, so a spinner position indexes
     * straight into them.
     */
    private List<Team> mListStates;
    private List<Team> mListCities;
    /**
     * Holds the latest cities request; callbacks from any other call are ignored.
     */
    private Call<List<Team>> mCallCities;

    Usuario mUsuario;

    Spinner tb_classificacao;

    List<Team> mListClassification;


    /**
     * Loading flags read by checkLoading; the bar hides only when all three are true.
     */
    private boolean LOADED_STATE = false;
    /**
     * Starts true, but CarregarStates clears it before the states request.
     */
    private boolean LOADED_CITY = true;
    /**
     * Package-visible, unlike the other two; nothing in this class sets it true, so until code
     * elsewhere in the package does, checkLoading leaves the progress bar visible.
     */
    boolean LOADED_CLASSIFICATION = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_editar_perfil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any request starts, with LOADED_CLASSIFICATION still false, so this only
        // shows the progress bar.
        checkLoading();

        mUsuario = Authentication.getAuthenticated(this);

        iv_perfil = (ImageView) findViewById(R.id.iv_perfil);
        tb_cpf = (EditText) findViewById(R.id.et_cpf);

        tb_nome = (EditText) findViewById(R.id.et_nome);
        tb_cargo = (EditText) findViewById(R.id.et_cargo);
        tb_empresa = (EditText) findViewById(R.id.et_instituicao);
        tb_telefone = (EditText) findViewById(R.id.et_telefone);
        tb_site = (EditText) findViewById(R.id.et_site);
        tb_descricao = (EditText) findViewById(R.id.et_description);

        tb_cities = (Spinner) findViewById(R.id.et_cities);
        tb_states = (Spinner) findViewById(R.id.et_states);
        tb_classificacao = (Spinner) findViewById(R.id.et_classificacao);

        tb_states.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position lines up with mListStates because that list backs the adapter; each
                // selection, including one made by CarregarStates, starts a new cities load.
                Team obj = mListStates.get(position);
                CarregarCities(String.valueOf(obj.id));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Views that configure later hides still carry these values, so Salvar sends site and
        // description back as loaded.
        tb_cpf.setText(mUsuario.Cpf);
        tb_nome.setText(mUsuario.Nome);
        tb_cargo.setText(mUsuario.Cargo);
        tb_empresa.setText(mUsuario.Empresa);
        tb_telefone.setText(mUsuario.Telefone);
        tb_site.setText(mUsuario.Site);
        tb_descricao.setText(mUsuario.Descricao);

        ImageUtils.LoadImageByUrl(this, mUsuario.AvatarThumb, iv_perfil);


        // Estados e Cidades
        CarregarStates();

        // Classificacao
        CarregarClassification();

        // Targets the same view as the thumbnail load above; the full avatar is requested second.
        ImageUtils.LoadImageByUrl(this, mUsuario.Avatar, iv_perfil);

        findViewById(R.id.bt_editar_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The output is requested at 1000 by 1000 pixels, and the crop window cannot be
                // made smaller than that.
                CropImage.activity()
                        .setRequestedSize(1000, 1000)
                        .setMinCropResultSize(1000, 1000)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(EditarPerfilActivity.this);
            }
        });

        findViewById(R.id.bt_salvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Salvar();
            }
        });

        // Runs after the fields and lists are loaded, so hiding site, description and
        // classification only changes what is shown.
        configure();

    }

    private void configure() {
        tb_site.setVisibility(View.GONE);
        tb_descricao.setVisibility(View.GONE);
        findViewById(R.id.ll_classificacao).setVisibility(View.GONE);
    }

    /**
     * Shows the bar on every call, then hides it only if all three flags are true; the state and
     * city loaders call this when they finish, so the last one to finish hides the bar.
     */
    final void checkLoading() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        if (!LOADED_CLASSIFICATION) return;
        if (!LOADED_CITY) return;
        if (!LOADED_STATE) return;

        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    private void CarregarClassification() {
        ServiceGenerator.retrofit().create(Usuario_API.class).getClassifications(ServiceGenerator.getHeaders(this))
                .enqueue(new ClassificationCallback.Editar(this));
    }

    private void CarregarStates() {
        // Cities count as unloaded until a state selection has finished a CarregarCities call, or
        // no state came to be selected.
        LOADED_STATE = false;
        LOADED_CITY = false;
        ServiceGenerator.retrofit().create(Usuario_API.class).getStates(ServiceGenerator.getHeaders(this)).enqueue(new Callback<List<Team>>() {
            @Override
            public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
                if (response.isSuccessful()) {
                    TeamSpinnerAdapter mAdapter = new TeamSpinnerAdapter(response.body(), EditarPerfilActivity.this);
                    tb_states.setAdapter(mAdapter);

                    mListStates = response.body();
                    int position = 0;
                    for (Team obj : mListStates) {
                        // Picks the first state whose name equals the user's UF, and with no match
                        // selects nothing here; a selection change reaches tb_states' listener,
                        // which starts CarregarCities.
                        if (obj.name.equals(mUsuario.UF)) {
                            tb_states.setSelection(position, true);
                            break;
                        }
                        position++;
                    }
                }
                // A failed or empty response leaves no state to select, so cities would never
                // load; marking them loaded keeps the bar from staying up. Example: an empty list
                // sets LOADED_CITY and LOADED_STATE both true here.
                if (mListStates == null || mListStates.isEmpty()) LOADED_CITY = true;
                LOADED_STATE = true;
                checkLoading();
            }

            @Override
            public void onFailure(Call<List<Team>> call, Throwable t) {
                // On a network failure both flags are set so the progress bar can still hide.
                LOADED_CITY = true;
                LOADED_STATE = true;
                checkLoading();
            }
        });
    }

    private void CarregarCities(String idState) {
        LOADED_CITY = false;
        // Only the latest request's answer counts.
        mCallCities = ServiceGenerator.retrofit().create(Usuario_API.class)
                .getCities(ServiceGenerator.getHeaders(this), idState);
        mCallCities.enqueue(new Callback<List<Team>>() {
            @Override
            public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
                // Example: the user chooses state A, then quickly state B. A's answer arrives with
                // call pointing at A's request while mCallCities is B's, so it is dropped and
                // cannot overwrite B's cities or the flag.
                if (call != mCallCities) return;
                if (response.isSuccessful()) {
                    TeamSpinnerAdapter mAdapter = new TeamSpinnerAdapter(response.body(), EditarPerfilActivity.this);
                    tb_cities.setAdapter(mAdapter);

                    mListCities = response.body();
                    int position = 0;
                    for (Team obj : mListCities) {
                        // Preselects the user's stored Cidade if it is in the list; otherwise the
                        // spinner keeps its default.
                        if (obj.name.equals(mUsuario.Cidade)) {
                            tb_cities.setSelection(position, true);
                            break;
                        }
                        position++;
                    }
                }
                // Set even on an unsuccessful response, so an error cannot leave the bar stuck.
                LOADED_CITY = true;
                checkLoading();
            }

            @Override
            public void onFailure(Call<List<Team>> call, Throwable t) {
                if (call != mCallCities) return;
                LOADED_CITY = true;
                checkLoading();
            }
        });
    }



    /**
     * Checks every rule before returning so both fields can show their errors at once; the CPF is
     * required only while its field is visible.
     */
    private boolean ValidarCampos() {

        boolean isOk = true;

        if (tb_cpf.getVisibility() == View.VISIBLE && tb_cpf.getText().toString().isEmpty()) {
            tb_cpf.setError("Informe seu CPF completo.");
            isOk = false;
        }
        if (tb_nome.getText().toString().isEmpty()) {
            tb_nome.setError("Informe seu nome completo.");
            isOk = false;
        }

        return isOk;
    }


    private void Salvar() {

        // Nothing is sent when validation fails; the errors already set on the fields tell the
        // user why.
        if (ValidarCampos() == false) return;

        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);


        // Built from the form text; the three null arguments are not filled from any field here.
        final Usuario obj = new Usuario(
                tb_cpf.getText().toString(),
                tb_nome.getText().toString(),
                tb_empresa.getText().toString(),
                tb_cargo.getText().toString(),
                tb_telefone.getText().toString(),
                null,
                null,
                tb_site.getText().toString(),
                tb_descricao.getText().toString(),
                null
        );

        // City and state are sent as names, read from the loaded lists at each spinner's selected
        // position; a list not loaded or empty has none, and its name stays null.
        if (tb_cities.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
            obj.Cidade = mListCities.get(tb_cities.getSelectedItemPosition()).name;
        if (tb_states.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
            obj.UF = mListStates.get(tb_states.getSelectedItemPosition()).name;

        // The cropped file's path is converted by ImageUtils.ConvertBitmapTo64, only when a crop
        // was kept.
        if (mImageUri != null) {
            obj.Avatar = ImageUtils.ConvertBitmapTo64(mImageUri.getPath());
        }
        // The current Firebase instance token goes with every save.
        obj.FirebaseToken = FirebaseInstanceId.getInstance().getToken();


        ServiceGenerator.retrofit(Usuario.class).create(Usuario_API.class)
                .RegisterComplete(ServiceGenerator.getHeaders(this), obj).enqueue(new Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                // On success the server's Usuario, not the local obj, is written to Firebase and
                // stored as the authenticated user.
                if (response.isSuccessful()) {

                    SalvarUserFirebase(response.body());
                    Authentication.setAuthenticated(EditarPerfilActivity.this, response.body());

                    Toast.makeText(EditarPerfilActivity.this, "Seus dados foram atualizados!", Toast.LENGTH_SHORT).show();

                } else {
                    // For an unsuccessful answer, ErrorUtils parses the error body into the
                    // message shown.
                    APIError error = ErrorUtils.parseError(response);
                    Toast.makeText(getApplicationContext(), error.getError(), Toast.LENGTH_SHORT).show();
                }

                // Hidden on both branches once the request finishes.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "N\u00e3 foi possivel conectar-se ao servidor \n tente novamente.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the saved user's credentials under child "1", then users, then the user's Id;
     * setValue replaces whatever that node held.
     */
    private void SalvarUserFirebase(Usuario obj) {
        Firebase ref = new Firebase("https://chat-app.example/");
        UserFirebase objUser = UserFirebase.Create(obj, FirebaseInstanceId.getInstance().getToken());
        Firebase refTeam = ref.child(String.valueOf(1)).child("users").child(String.valueOf(obj.Id)).child("credentials");
        refTeam.setValue(objUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultado do recorte de imagem
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                iv_perfil.setImageURI(result.getUri());

                // Kept so the next Salvar uploads this image, which the view already shows.
                mImageUri = result.getUri();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error the library's exception message is shown, and any earlier URI
                // stays in place.
                Toast.makeText(getApplicationContext(), result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
