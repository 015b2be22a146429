/*
 * Holds the contact rows of a RecyclerView: addUser merges incoming contacts by id,
 * onBindViewHolder fills each row's name and latest message, and a click hands the row's adapter
 * position to the listener. The list is the caller's own object, kept by reference and public, so
 * changes made to it elsewhere need a notify call before they show.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.POJO.UserFirebase;
import br.com.beltebex.project.R;

import java.util.List;

/**
 * One row a contact: the contact's name and the latest message of their conversation.
 */
public class ContatosAdapter extends RecyclerView.Adapter<ContatosAdapter.ViewHolder> {

    private final Context mContext;
    public List<UserFirebase> mList;
    private AdapterOnClickListener mAdapterOnClickListener;

    public ContatosAdapter(Context context, List<UserFirebase> list) {
        mContext = context;
        mList = list;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener listener) {
        mAdapterOnClickListener = listener;
    }

    // A contact already listed gets its row replaced, so each contact keeps a single row.
    public void addUser(UserFirebase user) {
        // Linear scan that compares ids with equals on the listed entry, so every listed user
        // needs a non-null id. E.g. with 501 and 502 listed, a new 502 replaces position 1, while
        // 503 is appended at position 2.
        for (int position = 0; position < mList.size(); position++) {
            if (mList.get(position).id.equals(user.id)) {
                mList.set(position, user);
                notifyItemChanged(position);
                return;
            }
        }
        mList.add(user);
        notifyItemInserted(mList.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contato, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserFirebase user = mList.get(position);
        holder.tv_nome.setText(user.name);
        // Every bound user needs a lastMessage, which is read without a check.
        holder.tv_mensagem.setText(user.lastMessage.message);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tv_nome;
        final TextView tv_mensagem;

        ViewHolder(View itemView) {
            super(itemView);
            tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            tv_mensagem = (TextView) itemView.findViewById(R.id.tv_mensagem);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener must be set before any row is clicked.
            mAdapterOnClickListener.onAdapterOnClickListener(view, getAdapterPosition());
        }
    }
}
