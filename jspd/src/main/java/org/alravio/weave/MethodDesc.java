/*
 * Walks a method descriptor's parameter types one at a time, giving each parameter's local slot in
 * _pos and its 1-based order in _seq. iterator must run before hasNext and next.
 */
package org.alravio.weave;

public class MethodDesc {

	private String _methodDesc;
	private int _descLen;

	private int _descIndex;
	private int _paramPos;

	public int _pos;
	public int _seq;

	public char _returnType;

	public MethodDesc(ClassWeaver ctx) {

		_methodDesc = ctx.methodDesc;
		_descLen = _methodDesc.lastIndexOf(')');
		_returnType = _methodDesc.charAt(_descLen + 1);
	}

	public void iterator(int index) {

		_descIndex = 1;
		_paramPos = index;
		_seq = 0;
	}

	public boolean hasNext() {

		return _descIndex < _descLen;
	}

	public char next() {

		_pos = _paramPos;
		_seq++;

		char c = _methodDesc.charAt(_descIndex);

		if (c == 'L') {

			do {
				_descIndex++;
			} while (_methodDesc.charAt(_descIndex) != ';');

		} else if (c == '[') {

			do {
				_descIndex++;
			} while (_methodDesc.charAt(_descIndex) == '[');

			if (_methodDesc.charAt(_descIndex) == 'L') {
				do {
					_descIndex++;
				} while (_methodDesc.charAt(_descIndex) != ';');
			}

		} else if (c == 'J' || c == 'D') {
			_paramPos++;
		}

		_descIndex++;
		_paramPos++;

		return c;
	}

}
