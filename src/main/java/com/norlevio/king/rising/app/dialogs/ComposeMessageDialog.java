/*
 * Lets the player pick an active empire and a NAP action, then queues one `OrderSendMessage` for
 * it. `onCreate` fills the empire spinner. Each selection there runs `onItemSelected`, which
 * rebuilds the action spinner from current pacts and diplomatic issues, shows a status line and
 * preselects an action already ordered for that empire. Accept turns the chosen label into a
 * message type number and stores the order under the player's own order key, then closes.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.IntegerSpinnerAdapter;
import com.norlevio.king.empires.app.StringSpinnerAdapter;
import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderMethods;
import com.norlevio.king.empires.process.orders.OrderSendMessage;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.DiplomaticIssue;
import com.norlevio.king.empires.world.empire.EmpireDiplomacy;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.TextMethods;

import java.util.ArrayList;
import java.util.List;

public class ComposeMessageDialog extends Dialog implements OnClickListener, OnItemSelectedListener {
	/**
	 * These labels fill the action spinner, and `onClick` maps them to message types: Accept 1,
	 * Reject 2, Propose 3, Break 4, anything else 0.
	 */
	private static final String TYPE_ACCEPT = "Accept NAP";
	private static final String TYPE_BREAK_NAP = "Break NAP";
	private static final String TYPE_PROPOSE_NAP = "Propose NAP";
	private static final String TYPE_REJECT = "Reject NAP";

	private Context context;

	public ComposeMessageDialog(Context context) {
		super(context);

		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		setContentView(R.layout.dialog_composemessage);
		((TextView) findViewById(R.id.textHeader)).setText(R.string.dComposeMessage_header);
		findViewById(R.id.btnAccept).setOnClickListener(this);
		findViewById(R.id.btnExit).setOnClickListener(this);

		// Only remembered entries of empire type whose empire is still active are offered.
		List<Integer> ids = new ArrayList<Integer>();
		for (MemoryEmpire empire : MainActivity.AppWorldMemory.empire.getMemory().getMemoryEmpires()) {
			if ((empire.getType() == WorldData.EMPIRE_TYPE_EMPIRE) && (GeneralMethods.getEmpire(empire.getId()).isActive())) {
				ids.add(empire.getId());
			}
		}

		Spinner spinner = (Spinner) findViewById(R.id.spinner1);

		IntegerSpinnerAdapter adapter = new IntegerSpinnerAdapter(context, 3, ids);
		spinner.setAdapter(adapter);
		// The action spinner is filled only in `onItemSelected`, so it stays empty until an empire
		// has been selected here.
		spinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnExit) {
			dismiss();
		} else if (view.getId() == R.id.btnAccept) {
			String selected = (String) ((Spinner) findViewById(R.id.spinner2)).getSelectedItem();
			// Null when the action spinner has no items, for example before any empire was
			// selected; nothing is ordered then.
			if (selected == null) {
				return;
			}

			int type;
			if (selected.equals(TYPE_ACCEPT)) {
				type = 1;
			} else if (selected.equals(TYPE_BREAK_NAP)) {
				type = 4;
			} else if (selected.equals(TYPE_PROPOSE_NAP)) {
				type = 3;
			} else if (selected.equals(TYPE_REJECT)) {
				type = 2;
			} else {
				type = 0;
			}

			// Getting here means the action spinner has items, which only happens after an empire
			// was selected, so this unboxing has a value.
			int id = (Integer) ((Spinner) findViewById(R.id.spinner1)).getSelectedItem();
			MemoryEmpire memoryEmpire = MemoryMethods.getMemoryEmpire(MainActivity.AppWorldMemory.empire.getMemory().getMemoryEmpires(), id);
			OrderSendMessage order = new OrderSendMessage(MainActivity.AppWorldMemory.empire.getId(), memoryEmpire.getId(), "", type, 0);
			// The new order is passed to `removeOrder` before `addOrder`, so a matching earlier
			// entry under the same key is taken out first. The key pairs the player's empire with
			// itself.
			OrderMethods.removeOrder(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, MainActivity.AppWorldMemory.empire), order);
			OrderMethods.addOrder(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, MainActivity.AppWorldMemory.empire), order, false);

			dismiss();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		int empireId = (Integer) ((Spinner) findViewById(R.id.spinner1)).getSelectedItem();
		MemoryEmpire memoryEmpire = MemoryMethods.getMemoryEmpire(MainActivity.AppWorldMemory.empire.getMemory().getMemoryEmpires(), empireId);

		List<String> list = new ArrayList<String>();
		// Propose is the default and is swapped for Break when a pact with this empire already
		// exists.
		list.add(TYPE_PROPOSE_NAP);

		EmpireDiplomacy diplomacy = MainActivity.AppWorldMemory.empire.getDiplomacy();
		if ((diplomacy.hasNonAgressionPacts()) && (diplomacy.getNonAggressionPacts().contains(memoryEmpire.getId()))) {
			list.remove(TYPE_PROPOSE_NAP);
			list.add(TYPE_BREAK_NAP);
		}

		String string = "";

		// Only the first issue involving the selected empire is considered
		if (diplomacy.hasDiplomaticIssues()) {
			for (DiplomaticIssue diplomaticIssue : diplomacy.getDiplomaticIssues()) {
				if ((diplomaticIssue.getSenderId() == memoryEmpire.getId()) || (diplomaticIssue.getTargetId() == memoryEmpire.getId())) {
					// An issue with type 3 and issue 1 is handled as a pending NAP proposal, so
					// Propose is withdrawn. If the player sent it, only a note is shown; if it is
					// aimed at the player, Accept and Reject are offered. Example: expiry turn 12
					// on turn 10 gives "active for 2 more turns".
					if ((diplomaticIssue.getType() == 3) && (diplomaticIssue.getIssue() == 1)) {
						list.remove(TYPE_PROPOSE_NAP);

						if (diplomaticIssue.getSenderId() == MainActivity.AppWorldMemory.empire.getId()) {
							string = "You have proposed a NAP.";
						} else if (diplomaticIssue.getTargetId() == MainActivity.AppWorldMemory.empire.getId()) {
							list.add(TYPE_ACCEPT);
							list.add(TYPE_REJECT);

							string = String.format("%s has proposed a NAP.", memoryEmpire.getName());
						}

						int turns = diplomaticIssue.getTurnExpires() - MainActivity.AppWorldMemory.world.getTurn();
						string += String.format(" The proposal is active for %d more %s.", turns, TextMethods.correctSpelling(context, "turn", turns, false));

						break;
					} else {
						break;
					}
				}
			}
		}

		// The status line is shown only when a proposal produced text.
		if (!string.equals("")) {
			TextView text = (TextView) findViewById(R.id.text1);
			text.setText(string);
			text.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.text1).setVisibility(View.GONE);
		}

		Spinner spinner = (Spinner) findViewById(R.id.spinner2);

		// A fresh adapter is built on each selection, so actions offered for a previous empire
		// never carry over.
		StringSpinnerAdapter stringAdapter = new StringSpinnerAdapter(context, list);
		spinner.setAdapter(stringAdapter);

		// A probe `OrderSendMessage` selects queued send-message orders under the player's key.
		// The first one addressed to this empire sets the spinner to its action label's position.
		List<Order> orders = OrderMethods.getOrderTypeFromKey(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, MainActivity.AppWorldMemory.empire), new OrderSendMessage(-1, -1, null));
		if (!orders.isEmpty()) {
			for (Order order : orders) {
				if (((OrderSendMessage) order).getToEmpireId() == memoryEmpire.getId()) {
					int type = ((OrderSendMessage) order).getType();
					if (type == 1) {
						spinner.setSelection(list.indexOf(TYPE_ACCEPT));
					} else if (type == 4) {
						spinner.setSelection(list.indexOf(TYPE_BREAK_NAP));
					} else if (type == 3) {
						spinner.setSelection(list.indexOf(TYPE_PROPOSE_NAP));
					} else if (type == 2) {
						spinner.setSelection(list.indexOf(TYPE_REJECT));
					}

					break;
				}
			}
		}
	}

	/**
	 * With no empire selected, the action spinner keeps whatever it last held.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
