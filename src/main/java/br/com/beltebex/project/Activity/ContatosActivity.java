/*
 * Lists the signed-in user's chat contacts with each conversation's latest message, read live from
 * Firebase. onCreate registers listenerUser on the user's conversations node. Each entry there has
 * the other user's id as its key and a location in its value. For each entry, the code reads that
 * user's credentials once, then attaches a child listener at the conversation's location that
 * feeds new and changed messages to the adapter. Child listeners are kept per location, so a later
 * refresh replaces the old listener and onDestroy removes them all. Tapping a row opens
 * ChatActivity for that contact.
 */
package br.com.beltebex.project.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import br.com.beltebex.project.Adapter.ContatosAdapter;
import br.com.beltebex.project.Adapter.NovoChatActivity;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.MessageFirebase;
import br.com.beltebex.project.POJO.UserFirebase;
import br.com.beltebex.project.R;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContatosActivity extends AppBaseActivity implements AdapterOnClickListener {
    public Toolbar mToolbar;
    private ImageView btnAdd;
    private ContatosAdapter mAdapter;

    private Firebase mFirebase;

    private RecyclerView mRecycler;
    private List<UserFirebase> mList;

    private ValueEventListener listenerChat;
    private ValueEventListener listenerUser;
    private Firebase mConversas;
    // Each conversation's messages listener, keyed by its location, so it can be replaced and removed.
    private HashMap<String, ChildEventListener> listenersConversa = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_contatos);


        btnAdd = (ImageView) findViewById(R.id.add_chat);
        mList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mRecycler = (RecyclerView) findViewById(R.id.rv_users);
        mRecycler.setHasFixedSize(true);

        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new ContatosAdapter(this, mList);
        mAdapter.setmAdapterOnClickListener(this);
        mRecycler.setAdapter(mAdapter);

        // makeListeners must run before listenerUser is registered below; otherwise a null
        // listener would be passed.
        makeListeners();

        mFirebase = new Firebase("https://chat-app.example/");
        mConversas = mFirebase
                .child(String.valueOf(1))
                .child("users")
                .child(String.valueOf(Authentication.getAuthenticated(this).Id))
                .child("conversations");
        mConversas.addValueEventListener(listenerUser);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ContatosActivity.this,NovoChatActivity.class);
                startActivity(intent);

            }
        });
    }

    private void makeListeners() {

        listenerUser = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Runs again on every change to the conversations node, starting a fresh lookup
                // for every entry each time; each lookup replaces that conversation's listener.
                if (dataSnapshot.exists()) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        String userId = postSnapshot.getKey();
                        // Each entry's value is read as a map, and its "location" key names the
                        // conversation node.
                        HashMap<String, String> map = postSnapshot.getValue(HashMap.class);
                        String location = map.get("location");
                        getUserFirebaseAndAddList(userId, location);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        };
    }

    private void getUserFirebaseAndAddList(final String userId, final String location) {
        // Entries with no key or no location are skipped.
        if (userId == null || location == null) return;


        // This field is overwritten on every call, but each listener is still registered on its
        // own below.
        listenerChat = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    final UserFirebase user = dataSnapshot.getValue(UserFirebase.class);
                    // The credentials record carries no id of its own, so the conversations key is
                    // copied onto it.
                    user.id = userId;
                    // put returns the listener already stored for this location, which is detached
                    // just below. The new listener is attached first, so each conversation keeps
                    // one live listener.
                    ChildEventListener anterior = listenersConversa.put(location, mFirebase
                            .child(String.valueOf(1))
                            .child("conversations")
                            .child(location)
                            .addChildEventListener(new ChildEventListener() {
                                @Override
                                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                    if (dataSnapshot.exists()) {

                                        MessageFirebase message = dataSnapshot.getValue(MessageFirebase.class);
                                        user.lastMessage = message;
                                        mAdapter.addUser(user);
                                    }
                                }

                                @Override
                                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                                    if (dataSnapshot.exists()) {

                                        MessageFirebase message = dataSnapshot.getValue(MessageFirebase.class);
                                        user.lastMessage = message;
                                        mAdapter.addUser(user);
                                    }
                                }

                                @Override
                                public void onChildRemoved(DataSnapshot dataSnapshot) {

                                }

                                @Override
                                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                }

                                @Override
                                public void onCancelled(FirebaseError firebaseError) {

                                }
                            }));
                    if (anterior != null) {
                        mFirebase.child(String.valueOf(1)).child("conversations").child(location).removeEventListener(anterior);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        };
        // A single-value read: the credentials are fetched again on each change to the
        // conversations node, not followed live.
        mFirebase
                .child(String.valueOf(1))
                .child("users")
                .child(userId)
                .child("credentials")
                .addListenerForSingleValueEvent(listenerChat);
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {

        // The position is resolved against the adapter's list, and the contact's id is passed to
        // ChatActivity as UsuarioId.
        UserFirebase user = mAdapter.mList.get(position);
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("UsuarioId", user.id);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The listeners would otherwise keep updating this closed screen.
        mConversas.removeEventListener(listenerUser);
        // Each stored conversation listener is removed at the location it was attached to.
        for (Map.Entry<String, ChildEventListener> conversa : listenersConversa.entrySet()) {
            mFirebase.child(String.valueOf(1)).child("conversations").child(conversa.getKey()).removeEventListener(conversa.getValue());
        }
        super.onDestroy();
    }

}
