package com.ixnevex.android.framework.utilities.cache;

import com.ixnevex.android.framework.database.Database;

import java.util.StringTokenizer;

/** Classe abstraite qui represente une donnee stockable.
 */
public abstract class Storable {

	/* Predefined methodes */

	/** Methode utilitaire qui convertit un tableau de strings en un grand
	 * string, representant le tableau de string.
	 * On utilise le separateur '\0' pour separer les strings.
	 * @param stringArray le tableau de strings.
	 * @return le grand string representant le tableau de strings.
	 */
	protected static final String convertStringArrayToString(String[] stringArray) {
		// Each string is followed by '\0', so {"a","b"} gives "a\0b\0". An empty array gives an
		// empty string.
		final int length = stringArray.length;
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(stringArray[i]);
			sb.append('\0');
		}
		return sb.toString();
	}

	/** Methode utilitaire qui convertit un grand string representant le tableau
	 * de strings.
	 * @param stringTab un grand string representant le tableau de strings.
	 * @return Le tableau de strings representant tout les sous string.
	 */
	protected static final String[] convertStringToStringArray(String stringTab) {
		// StringTokenizer skips empty tokens, so {"a","","b"} comes back as {"a","b"}. A string
		// containing '\0' comes back split in two.
		final StringTokenizer stringTokenizer = new StringTokenizer(stringTab, String.valueOf('\0'), false);
		// The array is sized by countTokens, so it has exactly as many slots as the loop fills.
		final String[] s = new String[stringTokenizer.countTokens()];
		int i = 0;
		while (stringTokenizer.hasMoreTokens()) {
			s[i++] = stringTokenizer.nextToken();
		}
		return s;
	}

	/* Abstract methodes */

	/** Methode abstraite qui cree la table.*/
	protected abstract void createTable(final Database database);

	/** Methode abstraite qui retourne la taille de cet element.
	 * @return la taille de cet element.
	 */
	protected abstract long size();

	/** Methode abstraite de stockage d'un element. On le met dans la base de donnee.
	 * Il devra retourner la valeur de l'index dans la base de donnee Ixnevex.
     * Cette valeur servira plus tard (pour updater une case, pour supprimer un element, pour charger un element.)
     */
	protected abstract long store(final Database database);

	/** Methode abstraite de mise a jour d'un element dans la base de donnee.
	 * @param mywoyaRowID l'id de l'element a mettre a jour.
	 */
	protected abstract void update(final Database database, final long mywoyaRowID);

	/** Methode abstraite de chargement d'un element dans la base de donnee.
	 * On va chercher dans la base de donnee la colonne qui possede cet id.
	 * @param mywoyaRowID l'id a trouver dans la base de donnee.
	 */
	protected abstract void load(final Database database, final long mywoyaRowID);

	/** Methode abstraite qui supprime un element dans la base de donnee.
	 * @param mywoyaRowIDs l'id qui correspond a l'element a suprimer dans la base de donnee
	 */
	protected abstract void delete(final Database database, final long... mywoyaRowIDs);

}
