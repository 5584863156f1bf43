/*
 * Carries a single Integer id, readable by getter only; it stays null until assigned.
 */
package pl.renrezo.objects.questionarie;

public class UsersQuestionarieSave {

	private Integer id;

	public Integer getId() {
		return id;
	}

}
