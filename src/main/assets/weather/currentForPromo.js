{"current": {"time": "2014-09-11T03:00:00Z", "temperature": {"value": 12.0}, "sky": {"clouds": "clear"}}}
