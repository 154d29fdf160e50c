package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import javax.persistence.Column;

@XmlType(name = "idTitle")
@XmlSeeAlso(Id.class)
public class IdTitle extends Id implements ListItem, GuiTitlable {
	/**
	 * One shared instance with id 0. Its setters must not be called, because every user would see
	 * the change.
	 */
	public static final IdTitle NO_SELECT = new IdTitle(0, "=====");

	@XmlTransient
	private String title;

	public IdTitle() {
	}

	public IdTitle(int id, String title) {
		super.setId(id);
		this.title = title;
	}

	@Override
	@XmlAttribute
	@Column(name = "title")
	public String getTitle() {
		return title;
	}

	@Column(name = "title")
	public IdTitle setTitle(String title) {
		this.title = title;
		return this;
	}

	@Override
	public IdTitle setId(int id) {
		super.setId(id);
		return this;
	}

	@Override
	public String toString() {
		return "id=" + getId() + "; title=" + title;
	}

	@Override
	@XmlTransient
	public String getGuiTitle() {
		return title;
	}

	/**
	 * Always returns a plain IdTitle, even when called on a subclass.
	 */
	public IdTitle toIdTitle() {
		return new IdTitle(getId(), title);
	}

	/**
	 * Копирует все свойства в уже созданный дочерний класс
	 *
	 * @param idTitle дочерний класс, в который нужно скопировать родительский
	 */
	public void copyTo(IdTitle idTitle) {
		super.copyTo(idTitle);
		idTitle.setTitle(this.title);
	}

	/**
	 * Преобразует объект на лету к дочернему типу.
	 * Нужно использовать вместе с методом {@link #copyTo(IdTitle)}
	 */
	public <T extends IdTitle> T to(Class<T> clazz) {
		// Nothing is converted. If this object is not a T, the ClassCastException appears where
		// the caller assigns the result.
		return (T) this;
	}

	/**
	 * Устанавливает для дочернего объекта искусственную запись "Без привязки"
	 */
	public  <T extends IdTitle> T setAsNoSelect(Class<T> clazz) {
		// Only id and title are overwritten; any fields a subclass adds keep their values.
		super.setId(NO_SELECT.getId());
		this.title = NO_SELECT.title;
		return (T) this;
	}
}
