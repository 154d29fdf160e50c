package ru.seltevo.common.model;

/**
 * Счетчик номеров параметров PreparedStatement: первый вызов getNext дает 1, каждый следующий - на
 * единицу больше.
 */
public class IndexHolder {
	private int index = 1;

	public int getNext() {
		// Post-increment returns the current number and then advances: 1, 2, 3, ...
		return index++;
	}
}
