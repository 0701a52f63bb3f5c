package com.ixnevex.android.framework.utilities.cache;

import android.content.Context;
import android.database.Cursor;

import com.ixnevex.android.framework.database.Database;

import java.util.ArrayList;

/** Classe representant un historique.
 *
 * @param <STORABLE> le parametre representant la classe des elements de l'historique
 */
public class Historic<STORABLE extends Storable> {
	/** Objet qui represente le dossier de stockage des datas. */
	private Storage storage;
	/** Informations sur l'historique (dernier index). */
	private InfoHistoricStorage infoHistoricStorage;

	/**
     * Constructeur.
     * @param context le context
     * @param name Le nom de l'historique.
     * @param limitSize la limite de taille.
     */
    public Historic(final Context context, final String name , final int limitSize) {
        // The capacity is one more than limitSize because the info record is stored in the same
        // storage as the elements.
        storage = Storage.createLimitSizeStorage(context, "HISTORIC_" + name, limitSize + 1);
        // This restores lastIndex across restarts. Without a stored record, the index starts at 0.
        infoHistoricStorage = (InfoHistoricStorage) storage.obtain(InfoHistoricStorage.TABLE_INFOSTORAGE);
        if (infoHistoricStorage == null) {
        	infoHistoricStorage = new InfoHistoricStorage();
        }
    }

    /** Methode qui ajoute un element dans l'historique.*/
    public void addToHistoric(final STORABLE element) {
        // The key uses the index before the increment, giving historic0, historic1, and so on. The
        // info record is stored after every add so the counter survives a restart.
        storage.store("historic" + infoHistoricStorage.lastIndex, element);
        infoHistoricStorage.lastIndex++;
        storage.store(InfoHistoricStorage.TABLE_INFOSTORAGE, infoHistoricStorage);
    }

    /** Methode qui retourne l'historique.*/
    public ArrayList<STORABLE> obtainHistoric(final ArrayList<STORABLE> listElement, final Class<STORABLE> classElement) {
    	// A list passed in is cleared and filled in place. A null list gives a new one.
    	ArrayList<STORABLE> newListElements = listElement;
    	if (newListElements == null) {
    		newListElements = new ArrayList<STORABLE>();
    	} else {
    		newListElements.clear();
    	}

    	/** On cree nous meme le type de la table.*/
    	final String name = classElement.getName();
		// The table is named after the simple class name, so com.a.Foo gives Foo.
		String tableName = name;
    	int begin = tableName.lastIndexOf('.');
    	if (begin >= 0) {
    		tableName = name.substring(begin + 1);
    	}
    	// Rows are read in Database.ROW_ID order.
    	final Cursor cursor = storage.database.select(tableName, Database.ROW_ID);
    	if (cursor != null) {
    		while (cursor.moveToNext()) {
    			try {
    				/** On cree la classe par introspection.*/
        			final STORABLE element = (STORABLE) Class.forName(name).newInstance();
        			element.load(storage.database, cursor.getLong(0));
        			newListElements.add(element);
    			} catch (Exception e) {
    				/* Ignore si on ne parvient pas a creer une classe representant un element */
    			}
        	}
    		cursor.close();
    	}
    	return newListElements;
    }

    /** Methode qui vide completement le dossier de stockage des objets de l'historique.*/
    public void clearHistoric(final Class<STORABLE> classElement) {
    	/** On cree nous meme le type de la table.*/
    	final String name = classElement.getName();
		String tableName = name;
    	int begin = tableName.lastIndexOf('.');
    	if (begin >= 0) {
    		tableName = name.substring(begin + 1);
    	}
    	// This deletes every row of the element table and their index entries, then resets
    	// lastIndex to 0 and stores it so new keys restart at historic0.
    	storage.database.delete(tableName, null);
    	storage.database.delete(Storage.TABLE_INFORMATIONS, Storage.COLUMN_TYPE + "=?", new String[] { name });
    	storage.computeActualSize();
    	infoHistoricStorage.lastIndex = 0;
    	storage.store(InfoHistoricStorage.TABLE_INFOSTORAGE, infoHistoricStorage);
    }

    /** Methode qui dump la structure de la table.*/
    public void dump(final Class<STORABLE> classElement) {
    	/** On cree nous meme le type de la table.*/
    	final String name = classElement.getName();
		String tableName = name;
    	int begin = tableName.lastIndexOf('.');
    	if (begin >= 0) {
    		tableName = name.substring(begin + 1);
    	}
    	storage.dump(tableName);
    }

    /** Methode a appeler pour fermer la base de donnee.
     * ATTENTION, une fois appelee, cet objet ne pourra plus etre utilise.
     */
	public void closeHistoric() {
		storage.closeStorage();
	}
}
