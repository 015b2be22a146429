/*
 * Fills in and submits the signed-in user's remaining profile data. onCreate binds the form and
 * starts the states and classification lookups, and each chosen state starts a cities lookup;
 * checkLoading reads their three flags to decide when to hide the progress bar. Saving validates
 * the name and CPF, can attach a cropped photo, and posts the profile. On success it records the
 * completed registration, writes the user's chat credentials to Firebase and opens the feed.
 * Picking a photo takes two activity results in turn: a content chooser, then the crop screen.
 */
package br.com.beltebex.project.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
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
import br.com.beltebex.project.Utils.UsuarioUtils;

import com.firebase.client.Firebase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Completes the signed-in user's profile. The chosen state and city are sent by name, read from
 * the loaded lists.
 */
public class CompletarPerfilActivity extends BaseActivity {

    /**
     * Request code that tells the chooser's result apart from the crop screen's result in
     * onActivityResult.
     */
    private static final int SELECT_PICTURE = 55;
    /**
     * Set only by a successful crop; Salvar reads it to build the photo.
     */
    private Uri imageUri;
    private ImageView iv_perfil;
    private EditText tb_cpf;
    private EditText tb_cargo;
    private EditText tb_telefone;
    private EditText tb_site;
    private EditText tb_empresa;
    private EditText tb_descricao;
    private Spinner tb_states;
    private Spinner tb_cities;
    /**
     * Package-visible so ClassificationCallback can bind its adapter here.
     */
    Spinner tb_classificacao;
    private List<Team> mListStates;
    private List<Team> mListCities;
    /**
     * The most recent cities request; replies from any earlier call are ignored.
     */
    private Call<List<Team>> mCallCities;
    List<Team> mListClassification;
    private EditText tb_nome;
    private boolean LOADED_STATE = false;
    /**
     * Starts true, but CarregarStates clears it before any request is sent, so the bar also waits
     * for cities.
     */
    private boolean LOADED_CITY = true;
    boolean LOADED_CLASSIFICATION = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_completar_perfil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("");
        // Without an authenticated token there is no user to complete, so the screen closes before
        // it touches any view.
        if (Authentication.TokenAuthenticated == null) {
            finish();
            return;
        }

        // The state and classification flags are still false here, so this call only shows the
        // progress bar.
        checkLoading();

        iv_perfil = (ImageView) findViewById(R.id.iv_perfil);
        tb_cpf = (EditText) findViewById(R.id.et_cpf);
        tb_nome = (EditText) findViewById(R.id.et_nome);
        tb_cargo = (EditText) findViewById(R.id.et_cargo);
        tb_empresa = (EditText) findViewById(R.id.et_instituicao);
        tb_telefone = (EditText) findViewById(R.id.et_telefone);
        tb_site = (EditText) findViewById(R.id.et_site);
        tb_cities = (Spinner) findViewById(R.id.et_cities);
        tb_states = (Spinner) findViewById(R.id.et_states);
        tb_descricao = (EditText) findViewById(R.id.et_description);
        // Every selection, including one made in code after the states load, sends a new cities
        // request for that state's id.
        tb_states.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Team team = mListStates.get(i);
                CarregarCities(String.valueOf(team.id));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tb_classificacao = (Spinner) findViewById(R.id.et_classificacao);

        // The name field and the photo preview are prefilled from the authenticated token.
        tb_nome.setText(Authentication.TokenAuthenticated.Nome);
        if (Authentication.TokenAuthenticated.Photo != null) {
            Picasso.with(this).load(Authentication.TokenAuthenticated.Photo).placeholder(R.drawable.mask_edit_image).error(R.drawable.mask_edit_image).into(iv_perfil);
        }


        findViewById(R.id.bt_editar_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Selecione uma imagem"), SELECT_PICTURE);
            }
        });
        findViewById(R.id.bt_salvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Salvar();
            }
        });

        // The requests are enqueued only after every view and listener is bound, because their
        // callbacks use the spinners.
        CarregarStates();
        CarregarClassification();
        // Hides the site and description fields and the classification and question sections;
        // Salvar still reads the two text fields.
        configure();
    }

    private void configure() {
        tb_site.setVisibility(View.GONE);
        tb_descricao.setVisibility(View.GONE);
        findViewById(R.id.ll_classificacao).setVisibility(View.GONE);
        findViewById(R.id.ll_question).setVisibility(View.GONE);
    }

    // Shows the progress bar until classification, states and cities have all finished loading
    final void checkLoading() {
        // Every call shows the bar, which is hidden again only when all three flags are true, so
        // the last call to finish clears it.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        if (!LOADED_CLASSIFICATION)
            return;
        if (!LOADED_CITY)
            return;
        if (!LOADED_STATE)
            return;

        findViewById(R.id.progress_bar).setVisibility(View.GONE);

    }

    /**
     * Handled by ClassificationCallback, which sets LOADED_CLASSIFICATION whatever the outcome.
     */
    private void CarregarClassification() {
        ServiceGenerator
                .retrofit()
                .create(Usuario_API.class)
                .getClassifications(ServiceGenerator.getHeaders(this))
                .enqueue(new ClassificationCallback(this));
    }

    private void CarregarStates() {
        // Both flags are cleared here so the bar stays up until the states reply arrives and any
        // cities request it starts has answered.
        LOADED_STATE = false;
        LOADED_CITY = false;
        ServiceGenerator
                .retrofit()
                .create(Usuario_API.class)
                .getStates(ServiceGenerator.getHeaders(this))
                .enqueue(new Callback<List<Team>>() {
                    @Override
                    public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
                        if (response.isSuccessful()) {
                            TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(response.body(), CompletarPerfilActivity.this);

                            tb_states.setAdapter(adapter);
                            mListStates = response.body();

                            // Every matching row is selected and gets its own cities request; only
                            // the reply to the last of those requests is kept.
                            for (int item = 0; item < mListStates.size(); item++) {
                                Team team = mListStates.get(item);
                                if (team.name.equals("")) {
                                    tb_states.setSelection(item);
                                    CarregarCities(String.valueOf(team.id));
                                }
                            }
                        }
                        // Set on success and on HTTP error alike; an unsuccessful response leaves
                        // mListStates unset. Without a state no cities request follows.
                        if (mListStates == null || mListStates.isEmpty())
                            LOADED_CITY = true;
                        LOADED_STATE = true;
                        checkLoading();
                    }

                    @Override
                    public void onFailure(Call<List<Team>> call, Throwable t) {
                        // A failed states request leaves no state to load cities for, so both
                        // flags are set together.
                        LOADED_CITY = true;
                        LOADED_STATE = true;
                        checkLoading();
                    }
                });
    }

    private void CarregarCities(String idState) {

        // Cleared before each request, so the bar stays up until the latest cities call answers;
        // answers to earlier calls are dropped.
        LOADED_CITY = false;
        mCallCities = ServiceGenerator
                .retrofit()
                .create(Usuario_API.class)
                .getCities(ServiceGenerator.getHeaders(this), idState);
        mCallCities.enqueue(new Callback<List<Team>>() {
                    @Override
                    public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
                        if (call != mCallCities)
                            return;
                        if (response.isSuccessful()) {
                            TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(response.body(), CompletarPerfilActivity.this);
                            tb_cities.setAdapter(adapter);
                            mListCities = response.body();

                            for (int item = 0; item < mListCities.size(); item++) {
                                Team team = mListCities.get(item);
                                if (team.name.equals(""))
                                    tb_cities.setSelection(item);
                            }

                        }
                        // Set for successful and unsuccessful responses alike, so an HTTP error
                        // also releases the bar.
                        LOADED_CITY = true;
                        checkLoading();
                    }

                    @Override
                    public void onFailure(Call<List<Team>> call, Throwable t) {
                        if (call != mCallCities)
                            return;
                        LOADED_CITY = true;
                        checkLoading();
                    }
                });

    }


    /**
     * Runs only when validation passes; the bar stays visible until the register call answers
     * either way.
     */
    private void Salvar() {
        if (ValidarCampos()) {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            String photo = null;
            // The photo is encoded only when the account has no photo yet and a crop has produced
            // a file; otherwise null is sent.
            if (Authentication.TokenAuthenticated.Photo == null && imageUri != null) {
                photo = ImageUtils.ConvertBitmapTo64(imageUri.getPath());
            }

            // Built from the form text; the city and state names are filled in below.
            Usuario usuario = new Usuario(tb_cpf.getText().toString(),
                    tb_nome.getText().toString(),
                    tb_empresa.getText().toString(),
                    tb_cargo.getText().toString(),
                    tb_telefone.getText().toString(),
                    null,
                    null,
                    tb_site.getText().toString(),
                    tb_descricao.getText().toString(),
                    photo
            );

            // The names are sent, not the ids; a list not loaded or empty has no row selected and
            // leaves its name null.
            if (tb_cities.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
                usuario.Cidade = mListCities.get(tb_cities.getSelectedItemPosition()).name;
            if (tb_states.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
                usuario.UF = mListStates.get(tb_states.getSelectedItemPosition()).name;
            // The device's current Firebase Instance ID token is sent along with the profile.
            usuario.FirebaseToken = FirebaseInstanceId.getInstance().getToken();
            ServiceGenerator.retrofit(Usuario.class).create(Usuario_API.class)
                    .RegisterComplete(
                            ServiceGenerator.getHeaders(getBaseContext()),
                            usuario
                    ).enqueue(
                    new Callback<Usuario>() {
                        @Override
                        public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                            if (response.isSuccessful()) {
                                // Marks the stored token as complete and persists it before
                                // setAuthenticated below replaces the session with the server's
                                // user.
                                Authentication.TokenAuthenticated.CadastroCompleto = true;
                                UsuarioUtils.setUsuarioAutenticado(getBaseContext(), Authentication.TokenAuthenticated);

                                // Uses the user returned by the server, whose Id keys the Firebase
                                // node.
                                SalvarUserFirebase(response.body());

                                Authentication.setAuthenticated(CompletarPerfilActivity.this, response.body());
                                Intent intent = new Intent(getApplicationContext(), FeedActivity.class);
                                // These flags clear the back stack, so pressing Back from the feed
                                // does not return to this screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                                finish();
                            } else {
                                // The error body is parsed by ErrorUtils and its message shown as
                                // a toast; the form stays open for another try.
                                APIError erros = ErrorUtils.parseError(response);

                                Toast.makeText(getApplicationContext(), erros.getError(), Toast.LENGTH_SHORT).show();

                            }
                            // Reached in both branches, so the bar is hidden after an error as
                            // well as after success.
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<Usuario> call, Throwable t) {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Nã foi possivel conectar-se ao servidor \n tente novamente.", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }

    /**
     * Writes the user's credentials to users/<Id>/credentials under the child "1";
     * ContatosActivity reads this same node for each contact.
     */
    private void SalvarUserFirebase(Usuario usuario) {
        Firebase firebase = new Firebase("https://chat-app.example/");

        UserFirebase firebaseUsuario = UserFirebase.Create(usuario, FirebaseInstanceId.getInstance().getToken());
        firebase
                .child(String.valueOf(1))
                .child("users")
                .child(String.valueOf(usuario.Id))
                .child("credentials")
                .setValue(firebaseUsuario);

    }

    /**
     * Marks every empty required field with an error at once instead of stopping at the first. The
     * CPF is required only while its field is visible.
     */
    private boolean ValidarCampos() {
        boolean valid = true;

        if (tb_cpf.getVisibility() == View.VISIBLE)
            if (tb_cpf.getText().toString().isEmpty()) {
                valid = false;
                tb_cpf.setError("Informe seu CPF completo.");
            }

        if (tb_nome.getText().toString().isEmpty()) {
            valid = false;
            tb_nome.setError("Informe seu nome completo.");
        }

        return valid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // First step: the picked image goes to the crop screen, which asks for 1000 by 1000 output
        // and refuses crops smaller than 200 by 200.
        if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {

            CropImage.activity(data.getData())
                    .setRequestedSize(1000, 1000)
                    .setMinCropResultSize(200, 200)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }
        // Second step: a successful crop stores and previews the file, and an error shows its
        // message. Any other result changes nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                imageUri = result.getUri();
                iv_perfil.setImageURI(imageUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button on this screen signs the user out and returns to login instead of going
        // back.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, LoginActivity.class));
            UsuarioUtils.Logout(this);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
