package com.norlevio.king.empires.process.orders;

import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.rising.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the orders of the empire named by an OrderKey (the player's empire in the app, or
 * the empire with the key's id in the loaded world).
 */
public class OrderMethods {

	/** Key of an army's orders. */
	public static OrderKey getOrderKey(Empire empire, Army army) {
		return new OrderKey(empire.getId(), "Army", army.getId());
	}

	/** Key of a fleet's orders. */
	public static OrderKey getOrderKey(Empire empire, Fleet fleet) {
		return new OrderKey(empire.getId(), "Fleet", fleet.getId());
	}

	/** Key of an empire-wide order list (messages) of empire about target. */
	public static OrderKey getOrderKey(Empire empire, Empire target) {
		return new OrderKey(empire.getId(), "Empire", target.getId());
	}

	/** True when the key holds at least one order. */
	public static boolean hasOrders(OrderKey key) {
		List<Order> list = getOrders(key).get(key);
		return list != null && !list.isEmpty();
	}

	/**
	 * Adds the order under the key, creating the list when missing. With replace, orders of the
	 * same class under the key are removed first.
	 */
	public static void addOrder(OrderKey key, Order order, boolean replace) {
		Map<OrderKey, List<Order>> orders = getOrders(key);
		List<Order> list = orders.get(key);
		if (list == null) {
			list = new ArrayList<>();
			orders.put(key, list);
		} else if (replace) {
			List<Order> same = new ArrayList<>();
			for (Order o : list) {
				if (o.getClass() == order.getClass()) {
					same.add(o);
				}
			}
			list.removeAll(same);
		}
		list.add(order);
	}

	/** Removes the equal order under the key and drops the key when its list becomes empty. */
	public static void removeOrder(OrderKey key, Order order) {
		Map<OrderKey, List<Order>> orders = getOrders(key);
		List<Order> list = orders.get(key);
		if (list != null) {
			list.remove(order);
			if (list.isEmpty()) {
				orders.remove(key);
			}
		}
	}

	/** Orders under the key of the same class as the prototype; never null. */
	public static List<Order> getOrderTypeFromKey(OrderKey key, Order prototype) {
		List<Order> result = new ArrayList<>();
		List<Order> list = getOrders(key).get(key);
		if (list != null) {
			for (Order o : list) {
				if (o.getClass() == prototype.getClass()) {
					result.add(o);
				}
			}
		}
		return result;
	}

	/** Order map of the key's empire, created when missing. */
	private static Map<OrderKey, List<Order>> getOrders(OrderKey key) {
		Empire empire = MainActivity.AppWorldMemory.empire;
		if ((empire == null || empire.getId() != key.getEmpireId()) && MainActivity.AppWorldMemory.world != null) {
			Empire other = EmpireMethods.getEmpire(MainActivity.AppWorldMemory.world.getEmpires(), key.getEmpireId());
			if (other != null) {
				empire = other;
			}
		}
		if (empire.getOrders() == null) {
			empire.setOrders(new HashMap<>());
		}
		return empire.getOrders();
	}
}
